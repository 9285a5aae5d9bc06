/*
 * Stand-in for the platform's system parameters: read for the request bound to this thread; the
 * value comes from the showStackTrace system property.
 */
package kd.bos.servicehelper.parameter;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class SystemParamServiceHelper {

    public static boolean isShowStackTrace() {
        if (RequestContext.get() == null) {
            throw new KDException(new ErrorCode("NoRequestContext", "no request context on this thread"));
        }
        return Boolean.getBoolean("showStackTrace");
    }
}
