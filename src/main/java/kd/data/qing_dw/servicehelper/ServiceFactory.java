/*
 * Maps a short service name to an instance through a fixed table of class names, then obtains the
 * instance from the platform's singleton container.
 */
package kd.data.qing_dw.servicehelper;

import com.kingdee.bos.qing.common.i18n.Messages;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;

public class ServiceFactory {

	/**
	 * Filled once in the static block and never changed afterwards, so only the single listed name
	 * resolves.
	 */
	private static Map<String, String> serviceMap = new HashMap<>();

	static {
		serviceMap.put("QingDWGrayFeatureLicenseService",
				"kd.bos.mservice.qing.dw.upgrade.QingDWGrayFeatureLicenseService");
	}

	public static Object getService(String serviceName) {
		String className = serviceMap.get(serviceName);
		// Unknown names, and null since the table has no null key, fail with a localized not-found
		// message that includes the requested name.
		if (className == null) {
			throw new RuntimeException(String.format(Messages.getMLS("ServiceInstanceNotFound",
							"(%s)对应的服务实现未找到。",
							Messages.ProjectName.QING_COSMIC_COMMON), serviceName));
		}
		return TypesContainer.getOrRegisterSingletonInstance(className);
	}
}
