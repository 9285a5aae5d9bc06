/*
 * Base of the scheduled tasks: each names the app, the service and the method that do its work,
 * and execute hands the task's request context and parameter map to that service. A failure of
 * the call reaches the scheduler.
 */
package kd.bos.mservice.qingshared.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.DispatchServiceHelper;

public abstract class AbstractScheduleTask extends AbstractTask {

    protected abstract String getAppID();

    protected abstract String getServiceName();

    protected abstract String getMethodName();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        DispatchServiceHelper.invokeBOSService(getAppID(), getServiceName(), getMethodName(), new Object[]{requestContext, map});
    }
}
