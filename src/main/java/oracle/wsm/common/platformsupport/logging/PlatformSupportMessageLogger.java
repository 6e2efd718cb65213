package oracle.wsm.common.platformsupport.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>PlatformSupportMessageLogger</code> logs the platform support
 * messages of the WSM agent.
 */
public class PlatformSupportMessageLogger
{
    private static final String CLASSNAME = PlatformSupportMessageLogger.class.getName();
    /**
     * The logger is named after this class, so a handler attached by that name receives these
     * records.
     */
    private static final Logger TRACE = Logger.getLogger(CLASSNAME);

    /**
     * Logs WSM-17016: the module name of the application could not be
     * found in the class loaders.
     * 
     * @param applicationName the application name
     */
    public static void severeFailureRetrievingApplicationModuleName(String applicationName) {
        // This logs at SEVERE and throws nothing. A null applicationName is printed as "null".
        TRACE.log(Level.SEVERE, "WSM-17016 The module name of application " + applicationName
                  + " could not be retrieved.");
    }
}
