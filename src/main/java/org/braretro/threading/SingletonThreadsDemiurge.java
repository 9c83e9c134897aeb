package org.braretro.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.braretro.exceptions.SingletonObjectException;
import org.braretro.properties.SingletonPropertiesCache;
import org.braretro.utils.StackTraceInfo;

// Owner of the initialization and periodic execution of the connection management threads
public final class SingletonThreadsDemiurge {
	
	private static Logger logger = Logger.getLogger(SingletonThreadsDemiurge.class);
	private static String className = SingletonThreadsDemiurge.class.getSimpleName();
	private static String logHeader = " MESSAGE BUS DRIVER: " + className +"#";	
	/**
	 * Static fields, so all restarts share one publish and one consume executor; null means none
	 * is running.
	 */
	private static ScheduledThreadPoolExecutor publishConnectionsThreadExecutor = null;
	private static ScheduledThreadPoolExecutor consumeConnectionsThreadExecutor = null;
		
	// Initialization on demand holder: the instance is created on the first call to getUniqueInstance
	private static class SingletonThreadsDemiurgeHolder {
		/**
		 * The JVM builds this once, on first access to the holder, so construction and the first
		 * thread start happen exactly once.
		 */
		public static final SingletonThreadsDemiurge UNIQUE_INSTANCE = new SingletonThreadsDemiurge();
	}	
	
	// stops the publish executor (if running) and waits until it is terminated
	private void publishConnectionsThreadShutdown () throws SingletonObjectException{
		// A pool already shut down but not terminated (its wait was interrupted) is waited for too,
		// so a restart never runs it beside the new one.
		if(publishConnectionsThreadExecutor!=null && !publishConnectionsThreadExecutor.isTerminated()){
			publishConnectionsThreadExecutor.shutdownNow();
			// Polling in 100 ms slices keeps waiting until every running check has stopped,
			// without a single long timeout.
			while(!publishConnectionsThreadExecutor.isTerminated()){
				try {
					// don't wait more than 100 milliseconds and repeat until terminated
					publishConnectionsThreadExecutor.awaitTermination(100, TimeUnit.MILLISECONDS);
				} 
				catch (InterruptedException e) {
					// Interruption aborts the shutdown and leaves the field set; the interrupt
					// flag is not restored.
					throw SOExceptionAccessor2.getDefault().SingletonObjectExceptionFacade(
							"There was an InterruptedException when we tried to make the publishConnectionsThreadExecutor to wait for the" +
						    "termination of all the active tasks after we ordered a shutdownNow(). The exception message was: " +
							e.getMessage(), className, StackTraceInfo.getCurrentMethodName());
				}
			}
			// drop the terminated executor so a restart creates a fresh one
			publishConnectionsThreadExecutor = null;
		}		
	}
	
	// stops the consume executor (if running) and waits until it is terminated
	private void consumeConnectionsThreadShutdown () throws SingletonObjectException{
		// A pool already shut down but not terminated (its wait was interrupted) is waited for too,
		// so a restart never runs it beside the new one.
		if(consumeConnectionsThreadExecutor!=null && !consumeConnectionsThreadExecutor.isTerminated()){
			consumeConnectionsThreadExecutor.shutdownNow();
			// Polling in 100 ms slices keeps waiting until every running check has stopped,
			// without a single long timeout.
			while(!consumeConnectionsThreadExecutor.isTerminated()){
				try {
					// don't wait more than 100 milliseconds and repeat until terminated
					consumeConnectionsThreadExecutor.awaitTermination(100, TimeUnit.MILLISECONDS);
				} 
				catch (InterruptedException e) {
					throw SOExceptionAccessor2.getDefault().SingletonObjectExceptionFacade(
							"There was an InterruptedException when we tried to make the consumeConnectionsThreadExecutor to wait for the" +
						    "termination of all the active tasks after we ordered a shutdownNow(). The exception message was: " +
							e.getMessage(), className, StackTraceInfo.getCurrentMethodName());
				}
			}
			// drop the terminated executor so a restart creates a fresh one
			consumeConnectionsThreadExecutor = null;
		}		
	}	
	
	/**
	 * Shutdown must finish first so two pools never run checks on the same connections at once.
	 */
	private void publishConnectionsThreadReStart () throws SingletonObjectException{
		// Fetched before shutdown, so a missing properties accessor fails without stopping the
		// running pool.
		SingletonPropertiesCache propsCache = SPropertiesCacheAccessor2.getDefault().getUniqueInstanceFacade();
		try {
			publishConnectionsThreadShutdown();
		} 
		catch (SingletonObjectException e) {
			// propagate as a SingletonObjectException
			throw SOExceptionAccessor2.getDefault().SingletonObjectExceptionFacade(e.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName());			
		}		
		// The previous publish executor (if any) is stopped; schedule a new one.
		publishConnectionsThreadExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(
				propsCache.getConnectionThreadsPoolSize());	
		// Delay and period are in milliseconds; at fixed rate, an overrunning run delays the next
		// one rather than overlapping it. An exception escaping run would cancel further runs.
		publishConnectionsThreadExecutor.scheduleAtFixedRate(new RunnablePublishConnectionsManager(), 
				propsCache.getConnectionThreadsInitialDelay(), propsCache.getConnectionThreadsExecutionLapse(), 
				TimeUnit.MILLISECONDS);
		// policies affecting post-shutdown execution
		publishConnectionsThreadExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
		// With both flags false, shutdown drops pending and periodic runs instead of letting them
		// fire once more.
		publishConnectionsThreadExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		publishConnectionsThreadExecutor.setRemoveOnCancelPolicy(true);
		//start the thread pool
		publishConnectionsThreadExecutor.prestartAllCoreThreads();		
		logger.trace(logHeader+StackTraceInfo.getCurrentMethodName()+
				": the thread to periodically check and manage the AMQP publish connections has been scheduled.");		
		
	}
	
	/**
	 * Shutdown must finish first so two pools never run checks on the same connections at once;
	 * settings are read before stopping.
	 */
	private void consumeConnectionsThreadReStart () throws SingletonObjectException {
		SingletonPropertiesCache propsCache = SPropertiesCacheAccessor2.getDefault().getUniqueInstanceFacade();
		try {
			consumeConnectionsThreadShutdown();
		} 
		catch (SingletonObjectException e) {
			// propagate as a SingletonObjectException
			throw SOExceptionAccessor2.getDefault().SingletonObjectExceptionFacade(e.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName());			
		}		
		// The previous consume executor (if any) is stopped; schedule a new one.
		consumeConnectionsThreadExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(
					propsCache.getConnectionThreadsPoolSize());	
		// Delay and period are in milliseconds; at fixed rate, an overrunning run delays the next
		// one rather than overlapping it.
		consumeConnectionsThreadExecutor.scheduleAtFixedRate(new RunnableConsumeConnectionsManager(), 
					propsCache.getConnectionThreadsInitialDelay(), propsCache.getConnectionThreadsExecutionLapse(), 
					TimeUnit.MILLISECONDS);
		// policies affecting post-shutdown execution
		consumeConnectionsThreadExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
		consumeConnectionsThreadExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		consumeConnectionsThreadExecutor.setRemoveOnCancelPolicy(true);
		//start the thread pool
		consumeConnectionsThreadExecutor.prestartAllCoreThreads();		
		logger.trace(logHeader+StackTraceInfo.getCurrentMethodName()+
					": the thread to periodically check and manage the AMQP consume connections has been scheduled.");			
	}
	
	public void generalShutdown () throws SingletonObjectException {		
		try {
			publishConnectionsThreadShutdown();
			// If the publish shutdown throws, the consume executor is left running.
			consumeConnectionsThreadShutdown();
		} catch (SingletonObjectException e) {			
			throw SOExceptionAccessor2.getDefault().SingletonObjectExceptionFacade(e.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName());
		}
	}
	
	public void generalReStart() throws SingletonObjectException {
		try{
			publishConnectionsThreadReStart();
			// Publish restarts first; if it fails, the consume pool is not restarted and keeps its
			// old state.
			consumeConnectionsThreadReStart();
		}
		catch (SingletonObjectException e) {
			throw SOExceptionAccessor2.getDefault().SingletonObjectExceptionFacade(e.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName());
		}
	}
	
	// private constructor only accessible trough getUniqueInstance
	private SingletonThreadsDemiurge(){
		// start the demiurge (initialize and execute the actual periodic threads)
		try{ 
			// A start failure is only logged, so the singleton still exists with possibly no
			// running threads and a later generalReStart is needed.
			generalReStart();
        }
		catch (SingletonObjectException e){ 
        	logger.fatal(logHeader+StackTraceInfo.getCurrentMethodName()+": there was a SingletonObjectException during the " +
        			"initial start of the threads. The exception message was: " + e.getMessage());
        	logger.fatal(logHeader+StackTraceInfo.getCurrentMethodName()+": IMPORTANT: it could prevent the driver from working as expected.");
        } 
		logger.trace(logHeader+StackTraceInfo.getCurrentMethodName()+": the periodic threads have been scheduled.");
	}
	
	protected static SingletonThreadsDemiurge getUniqueInstance() {
		return SingletonThreadsDemiurgeHolder.UNIQUE_INSTANCE;
	}	
	
}
