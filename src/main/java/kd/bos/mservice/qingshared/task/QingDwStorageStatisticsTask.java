/*
 * Names the qing_dw runtime service's used-capacity statistics method as the target of this
 * scheduled task.
 */
package kd.bos.mservice.qingshared.task;

public class QingDwStorageStatisticsTask extends AbstractScheduleTask {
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
		return "executeDwUsedCapacityStatistics";
	}
}
