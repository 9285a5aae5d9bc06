/*
 * ServiceFactory.getService gives one shared instance per listed name, returning the same object
 * on every call. For an unknown name it throws a RuntimeException whose message puts that name in
 * parentheses.
 */
package kd.data.qing_dw.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.bos.mservice.qing.dw.upgrade.QingDWGrayFeatureLicenseService;

import org.junit.jupiter.api.Test;

class ServiceFactoryTest {

    @Test
    void givesTheOneInstanceOfAListedServiceAndFailsOnOthers() {
        Object service = ServiceFactory.getService("QingDWGrayFeatureLicenseService");
        assertEquals(QingDWGrayFeatureLicenseService.class, service.getClass());
        assertSame(service, ServiceFactory.getService("QingDWGrayFeatureLicenseService"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("Other"));
        // The message is compared exactly, so any change to its text breaks this test.
        assertEquals("(Other)对应的服务实现未找到。", e.getMessage());
    }
}
