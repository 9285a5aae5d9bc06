/*
 * Names the qing_dw app, its runtime service and the data processing method as the targets of this
 * scheduled task.
 */
package kd.bos.mservice.qingshared.task;

public class QingDwDataProcessScheduleTask extends AbstractScheduleTask {
    @Override
    protected String getAppID() {
        return "qing_dw";
    }

    @Override
    protected String getServiceName() {
        return "QingDwRuntimeMService";
    }

    @Override
    protected String getMethodName() {
        return "executeDataProcessTask";
    }
}
