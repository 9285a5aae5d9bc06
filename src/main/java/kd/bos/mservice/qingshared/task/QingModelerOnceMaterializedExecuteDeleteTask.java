/*
 * Runs the scheduled cleanup of once-materialized execution records. It forwards the task's
 * request context and parameter map to the modeler runtime service and logs the start and the end.
 * Unlike the close task, it does not swallow failures: they are logged and rethrown, so they reach
 * the caller of execute.
 */
package kd.bos.mservice.qingshared.task;

import com.kingdee.bos.qing.util.LogUtil;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;

public class QingModelerOnceMaterializedExecuteDeleteTask extends AbstractScheduleTask {

    @Override
    protected String getAppID() {
        return "qing_modeler";
    }

    @Override
    protected String getServiceName() {
        return "QingModelerRuntimeMService";
    }

    @Override
    protected String getMethodName() {
        return "deleteOnceMaterializedExecuteRecode";
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try{
            LogUtil.info("once materialized execute cleanup schedule execute start...");
            // The getter values set the dispatch target, so changing a getter redirects this call.
            DispatchServiceHelper.invokeBOSService(getAppID(), getServiceName(), getMethodName(), new Object[]{requestContext,map});
            LogUtil.info("once materialized execute cleanup schedule execute end");
        }catch (Exception ex){
            LogUtil.error("once materialized execute cleanup schedule execute exception",ex);
            // The error code name is fixed, and the message is the cause's. The caught exception
            // goes in as the sole argument.
            throw new KDException(new ErrorCode("OnceMaterializedExecuteDeleteTaskError", ex.getMessage()), new Object[]{ex});
        }

    }
}
