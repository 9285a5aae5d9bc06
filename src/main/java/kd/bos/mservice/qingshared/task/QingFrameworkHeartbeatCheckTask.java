/*
 * Names QingService.heartbeatCheck in the qing app as the service method this scheduled task runs.
 */
package kd.bos.mservice.qingshared.task;

public class QingFrameworkHeartbeatCheckTask extends AbstractScheduleTask {

    @Override
    protected String getAppID() {
        return "qing";
    }

    @Override
    protected String getServiceName() {
        return "QingService";
    }

    @Override
    protected String getMethodName() {
        return "heartbeatCheck";
    }
}
