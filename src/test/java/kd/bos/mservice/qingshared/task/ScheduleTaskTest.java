/*
 * These tests create each scheduled task from its class name and run it with one shared
 * RequestContext and parameter map. Mockito's static mock of DispatchServiceHelper records which
 * invokeBOSService calls the task makes, with what arguments and in what order. A test can make
 * every call for one app id throw, to see whether a task lets the failure out, wraps it in a
 * KDException or goes on with the next call. The static mock is opened before each test and closed
 * after it.
 */
package kd.bos.mservice.qingshared.task;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.DispatchServiceHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.InOrder;
import org.mockito.MockedStatic;

class ScheduleTaskTest {
    private final RequestContext context = new RequestContext();
    /**
     * The same map holding p=1 goes to every task, and verifications compare arguments with
     * equals, so a task must pass it on unchanged.
     */
    private final Map<String, Object> params = new HashMap<>(Map.of("p", 1));
    private MockedStatic<DispatchServiceHelper> dispatch;

    @BeforeEach
    void watchDispatch() {
        // Until a test stubs it, every invokeBOSService call on the mock does nothing and returns
        // null, so tasks run without any real service.
        dispatch = mockStatic(DispatchServiceHelper.class);
    }

    @AfterEach
    void close() {
        // A static mock stays registered on its thread until closed; without this, the next test's
        // mockStatic of the same class would fail.
        dispatch.close();
    }

    /**
     * taskName is the simple class name; the package prefix is added here, and the task needs a
     * no-argument constructor.
     */
    private void run(String taskName) throws Exception {
        // as the scheduler does: by class name
        ((AbstractTask) Class.forName("kd.bos.mservice.qingshared.task." + taskName).getDeclaredConstructor().newInstance())
                .execute(context, params);
    }

    /**
     * The varargs become the expected argument array. For example, passing (context, params)
     * expects exactly those two arguments, matched with equals.
     */
    private void verifyCall(String appId, String service, String method, Object... args) {
        dispatch.verify(() -> DispatchServiceHelper.invokeBOSService(appId, service, method, args));
    }

    /**
     * Every call for appId throws, while calls for other app ids still return null.
     * any(Object[].class) matches the whole varargs array, whatever its length.
     */
    private void failOn(String appId) {
        dispatch.when(() -> DispatchServiceHelper.invokeBOSService(eq(appId), any(), any(), any(Object[].class)))
                .thenThrow(new IllegalStateException(appId + " is down"));
    }

    @Test
    void tasksDispatchToTheirOwnServiceWithContextAndParameters() throws Exception {
        // Each row holds the task class, app id, service and method. Each of these tasks is
        // expected to forward context and params unchanged.
        String[][] tasks = {
                {"QingDwDataProcessScheduleTask", "qing_dw", "QingDwRuntimeMService", "executeDataProcessTask"},
                {"QingDwLicenseCheckTask", "qing_dw", "QingDwRuntimeMService", "executeDwLicenseCheck"},
                {"QingDwPresetAutoUpgradeTask", "qing_dw", "QingDwRuntimeMService", "executePresetAutoUpgrade"},
                {"QingDwStorageCapacityAlertTask", "qing_dw", "QingDwRuntimeMService", "executeDwStorageCapacityAlert"},
                {"QingDwStorageStatisticsTask", "qing_dw", "QingDwRuntimeMService", "executeDwUsedCapacityStatistics"},
                {"QingFrameworkHeartbeatCheckTask", "qing", "QingService", "heartbeatCheck"}};
        for (String[] task : tasks) {
            run(task[0]);
            verifyCall(task[1], task[2], task[3], context, params);
        }
        // The heartbeat task lets the dispatch failure out as the same IllegalStateException,
        // without wrapping it.
        failOn("qing");
        assertThrows(IllegalStateException.class, () -> run("QingFrameworkHeartbeatCheckTask"));
    }

    @Test
    void closeTaskAsksEachAppInOrderAndGoesOnAfterAFailure() {
        // Only qing_rpt fails, so the close task must catch that failure and still ask
        // qing_modeler and then the warehouse.
        failOn("qing_rpt");
        assertDoesNotThrow(() -> run("QingExecutingScheduleCloseTask"));
        // The close calls pass the app id itself as their only argument, not the context. InOrder
        // checks that the three app calls come before the warehouse history fix.
        InOrder order = inOrder(DispatchServiceHelper.class);
        for (String appId : new String[]{"qing", "qing_rpt", "qing_modeler"}) {
            order.verify(dispatch, () -> DispatchServiceHelper.invokeBOSService(appId, "QingService", "closeExecutingSchedule", appId));
        }
        order.verify(dispatch, () -> DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwRuntimeMService",
                "fixRunningTaskStatusHistory", context, params));
    }

    @Test
    void onceMaterializedDeleteReportsAFailureWithItsCode() throws Exception {
        run("QingModelerOnceMaterializedExecuteDeleteTask");
        verifyCall("qing_modeler", "QingModelerRuntimeMService", "deleteOnceMaterializedExecuteRecode", context, params);
        failOn("qing_modeler");
        // The failure is wrapped in a KDException whose error code is fixed and whose message is
        // that of the cause, "qing_modeler is down".
        KDException e = assertThrows(KDException.class, () -> run("QingModelerOnceMaterializedExecuteDeleteTask"));
        assertEquals("OnceMaterializedExecuteDeleteTaskError", e.getErrorCode().getCode());
        assertEquals("qing_modeler is down", e.getErrorCode().getMessage());
    }

    @Test
    void recordDeleteCleansQingThenTheWarehouseAndStopsAtAFailure() throws Exception {
        run("QingScheduleExecuteRecordDeleteTask");
        InOrder order = inOrder(DispatchServiceHelper.class);
        order.verify(dispatch, () -> DispatchServiceHelper.invokeBOSService("qing", "QingService",
                "deleteScheduleRecordsOlderThanOneYear", context, params));
        order.verify(dispatch, () -> DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwRuntimeMService",
                "cleanUpTaskHistoryFromAYearAgo", context, params));

        // Forgets the successful run's calls, so that the never() check below sees only the
        // failing run.
        dispatch.clearInvocations();
        failOn("qing");
        KDException e = assertThrows(KDException.class, () -> run("QingScheduleExecuteRecordDeleteTask"));
        assertEquals("QingScheduleExecuteRecordDeleteTaskError", e.getErrorCode().getCode());
        // Once the qing cleanup fails, the warehouse cleanup is not attempted at all.
        dispatch.verify(() -> DispatchServiceHelper.invokeBOSService(eq("qing_dw"), any(), any(), any(Object[].class)), never());
    }
}
