/*
 * Names the qing_dw runtime service's storage capacity alert method as the target of this
 * scheduled task.
 */
package kd.bos.mservice.qingshared.task;

/**
 * 敏捷数据仓库存储空间告警定时任务调度
 *
 */
public class QingDwStorageCapacityAlertTask extends AbstractScheduleTask {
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
		return "executeDwStorageCapacityAlert";
	}
}
