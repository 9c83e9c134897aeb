/*
 * Lazily creates one instance whose constructor gives each of eight accessor classes in the
 * kernel, properties, threading and utils packages a concrete implementation from this package,
 * through their static setDefault. The first call to registerPackageAccessorsImpls initializes the
 * holder class, and JVM class initialization then runs the constructor exactly once, even with
 * concurrent callers.
 */
package org.braretro.exceptions;

import org.apache.log4j.Logger;
import org.braretro.kernel.BCExceptionAccessor;
import org.braretro.kernel.LExceptionAccessor;
import org.braretro.kernel.MBDExceptionAccessor;
import org.braretro.kernel.SOExceptionAccessor;
import org.braretro.properties.MBDExceptionAccessorB;
import org.braretro.properties.PRExceptionAccessor;
import org.braretro.threading.SOExceptionAccessor2;
import org.braretro.utils.NUExceptionAccessor;

public final class ExceptionsPackageRegister {

    // Fields.

    private static String className = ExceptionsPackageRegister.class.getSimpleName();
    private static Logger logger = Logger.getLogger(ExceptionsPackageRegister.class);
    private static String logHeader = "MESSAGE BUS DRIVER: " + ExceptionsPackageRegister.className + "#: ";

    // Constructors.

    private ExceptionsPackageRegister() { 
        // The registration lives in this package because implementations such as
        // SOExceptionAccessorImpl are package-private and cannot be constructed from the accessor
        // packages.
        BCExceptionAccessor.setDefault(new BCExceptionAccessorImpl());
        LExceptionAccessor.setDefault(new LExceptionAccessorImpl());
        MBDExceptionAccessor.setDefault(new MBDExceptionAccessorImpl());
        MBDExceptionAccessorB.setDefault(new MBDExceptionAccessorImplB());
        NUExceptionAccessor.setDefault(new NUExceptionAccessorImpl());
        PRExceptionAccessor.setDefault(new PRExceptionAccessorImpl());
        SOExceptionAccessor.setDefault(new SOExceptionAccessorImpl());
        SOExceptionAccessor2.setDefault(new SOExceptionAccessor2Impl());
    } 
    
    /**
     * The holder is initialized only when UNIQUE_INSTANCE is first read, which defers the
     * registration until the first call.
     */
    private static class ExceptionsPackageRegisterHolder {
        public static final ExceptionsPackageRegister UNIQUE_INSTANCE
                                                    = new ExceptionsPackageRegister();
    }
    
    // Methods.
    
    public static ExceptionsPackageRegister registerPackageAccessorsImpls() {
        // Later calls return the same instance and do not register again.
        return ExceptionsPackageRegisterHolder.UNIQUE_INSTANCE;
    }
}
