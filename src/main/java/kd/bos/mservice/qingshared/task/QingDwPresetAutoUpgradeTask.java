/*
 * Names the qing_dw app, its runtime service and the preset auto-upgrade method as the targets of
 * this scheduled task.
 */
package kd.bos.mservice.qingshared.task;

public class QingDwPresetAutoUpgradeTask extends AbstractScheduleTask {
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
        return "executePresetAutoUpgrade";
    }
}
