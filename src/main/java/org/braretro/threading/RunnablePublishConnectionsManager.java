/*
 * Does one pass over the publish boxes per run. Entries come from the registered properties
 * accessor, and each BoxBean's host and port form the id the connections tracker is asked about. A
 * box whose publish connection is reported unavailable is reopened through the resources manager
 * by its map key. SingletonThreadsDemiurge schedules a fresh instance at a fixed rate.
 */
package org.braretro.threading;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.braretro.pojos.BoxBean;
import org.braretro.utils.StackTraceInfo;

/**
 * Periodic task that checks every publish connection and tries to reopen the ones that are down.
 */
public class RunnablePublishConnectionsManager implements Runnable {

	private static Logger logger = Logger.getLogger(RunnablePublishConnectionsManager.class);
	private static String className = RunnablePublishConnectionsManager.class.getSimpleName();
	private static String logHeader = " MESSAGE BUS DRIVER: " + className +"#";	
	
	public RunnablePublishConnectionsManager(){}
	
	@Override
	public void run() {
		Set<Map.Entry<String, BoxBean>> boxes = SPropertiesCacheAccessor2.getDefault().getPublishBoxesSet();
		String tmpConnId = null;
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": =======================================================================");			
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": PUBLISH CONNECTIONS, CURRENT STATE: ");
		for (Map.Entry<String, BoxBean> entry : boxes) {
			// The tracker id is host, dash, port, so host broker with port 5672 gives broker-5672.
			// The reopen call below takes the map key instead.
			tmpConnId = entry.getValue().getHost() + "-" + entry.getValue().getPort();
			if(!SConnectionsTrackerAccessor.getDefault().isPublishConnectionAvailable(tmpConnId)){
				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
						"=> the connection '" + tmpConnId + "' is DOWN. We'll try to reopen it.");
				try {
					SResourcesManagerAccessor.getDefault().openPublishConnection(entry.getKey());
				} catch (Exception e) {
					logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
							"there has been a " + e.getClass().getSimpleName() + " while initializing the " +
							"publish connection to the box '" + entry.getKey() + "' : " + e.getMessage() +
							". The connection is still down.");
				}
			}
			else{
				logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
						"=> the connection '" + tmpConnId + "' is AVAILABLE.");
			}
		}
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + 
				": =======================================================================");		
	}

}
