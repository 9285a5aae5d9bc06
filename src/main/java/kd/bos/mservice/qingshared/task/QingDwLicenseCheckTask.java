package kd.bos.mservice.qingshared.task;

/**
 * Names the qing_dw runtime service's license check method as the target of this scheduled task.
 */
public class QingDwLicenseCheckTask extends AbstractScheduleTask {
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
		return "executeDwLicenseCheck";
	}

}
