/*
 * Stand-in for the platform's call into another app's service. Those apps are not here: the call
 * is logged with its target and arguments, and gives null.
 */
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.logging.Logger;

public class DispatchServiceHelper {
    private static final Logger LOGGER = Logger.getLogger("kd.bos.dispatch");

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        LOGGER.info("invokeBOSService " + appId + " " + serviceName + "." + methodName + Arrays.toString(params));
        return null;
    }
}
