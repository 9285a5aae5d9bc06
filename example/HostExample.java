/*
 * Plays the host's part for the project's classes: signs in user 1001 of the stand-in directory,
 * runs the scheduled tasks, opens a bill list page for the embedded AI conversation, takes a lock,
 * occupies a shared resource and asks the registered framework strategies. Run it with
 * mvn -q compile exec:java
 */
import com.kingdee.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.bos.qing.common.session.AbstractGlobalQingSession;
import com.kingdee.bos.qing.common.session.QingSessionUtil;
import com.kingdee.bos.qing.common.systemvar.SystemVarType;
import com.kingdee.bos.qing.response.IResponseStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.form.FormView;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.ListCache;
import kd.bos.mservice.qingshared.ai.EmbeddedAIAnalysisService;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.mservice.qingshared.common.lock.CosmicLock;
import kd.bos.mservice.qingshared.common.resourcelock.SharedResourceOccupancyManager;
import kd.bos.mservice.qingshared.task.AbstractScheduleTask;
import kd.bos.mvc.SessionManager;
import kd.data.qing_dw.servicehelper.ServiceFactory;

public class HostExample {

    public static void main(String[] args) throws Exception {
        // Sets the java.util.logging SimpleFormatter pattern so every log record prints as an
        // indented "[log]" line holding the message (%5$s) followed by any throwable (%6$s).
        System.setProperty("java.util.logging.SimpleFormatter.format", "  [log] %5$s%6$s%n");

        System.out.println("1. Request context and analysis context");
        // User 1001 in org 100 is the identity the system variables below are resolved for; the
        // global session id is the session the integrated context logs in.
        RequestContext requestContext = new RequestContext();
        requestContext.setCurrUserId(1001L);
        requestContext.setOrgId(100L);
        requestContext.setAccountId("acct01");
        requestContext.setTenantId("tenant01");
        requestContext.setLang(Lang.zh_CN);
        requestContext.setUserAgent("Mozilla/5.0");
        requestContext.setGlobalSessionId("gs-1001");
        // Binds the request to the current thread; it must come before the no-argument
        // QingIntegratedContext constructor, which reads the thread's request and otherwise stays
        // empty.
        RequestContext.set(requestContext);
        // Built from the thread-bound request, this context also logs session gs-1001 in, which
        // the explicit-request constructor does not do.
        QingIntegratedContext qingContext = new QingIntegratedContext();
        // Prints every system variable type, whether or not the context holds a value for it.
        for (SystemVarType type : SystemVarType.values()) {
            System.out.println("   " + type + " = " + qingContext.getSystemVar(type));
        }
        System.out.println("   account " + qingContext.getAccountId() + ", session " + qingContext.getSessionID());

        System.out.println("2. Scheduled tasks");
        // Each name is loaded from the task package by reflection, so a missing class fails here
        // with ClassNotFoundException and ends main.
        for (String task : new String[]{"QingDwDataProcessScheduleTask", "QingDwLicenseCheckTask",
                "QingDwPresetAutoUpgradeTask", "QingDwStorageCapacityAlertTask", "QingDwStorageStatisticsTask",
                "QingExecutingScheduleCloseTask", "QingFrameworkHeartbeatCheckTask",
                "QingModelerOnceMaterializedExecuteDeleteTask", "QingScheduleExecuteRecordDeleteTask"}) {
            // Cast to AbstractScheduleTask, execute dispatches to the app, service and method the
            // task names, passing the request context and a mutable map that holds "run" mapped to
            // the task's own name.
            System.out.println("   " + task);
            ((AbstractScheduleTask) Class.forName("kd.bos.mservice.qingshared.task." + task)
                    .getDeclaredConstructor().newInstance()).execute(requestContext, new HashMap<>(Map.of("run", task)));
        }

        System.out.println("3. Bill list filters");
        FormView rootView = new FormView();
        FormView listView = new FormView();
        BillList billList = new BillList();
        // The control key "billlistap" must be the same one given to ListCache, because the
        // service reads the grid and the page cache under that key.
        listView.addControl("billlistap", billList);
        // Pushed filter commands go to the root page, so the list page names "root-page" as its
        // root and that page is registered below.
        listView.getFormShowParameter().setRootPageId("root-page");
        new ListCache(listView.getPageCache(), "billlistap")
                .setFieldKeyMap(new HashMap<>(Map.of("billno", "单据编号", "amount", "金额")));
        // Both views are registered by page id so the service can find the list page and its root
        // from the page id alone.
        SessionManager.getCurrent().addView("root-page", rootView);
        SessionManager.getCurrent().addView("list-page", listView);
        EmbeddedAIAnalysisService service = new EmbeddedAIAnalysisService();
        List<Map<String, Object>> filters = List.of(
                Map.of(EmbeddedAIAnalysisService.FIELD_NAME, "billno", EmbeddedAIAnalysisService.FILTER_COMPARE,
                        CompareTypeEnum.LIKE, EmbeddedAIAnalysisService.FILTER_VALUE, List.of("SO-")),
                Map.of(EmbeddedAIAnalysisService.FIELD_NAME, "amount", EmbeddedAIAnalysisService.FILTER_COMPARE,
                        CompareTypeEnum.GREATER, EmbeddedAIAnalysisService.FILTER_VALUE, List.of("1000")));
        // With the clear flag set, one message reaches the root page holding an empty
        // setGridFilter command and then one command per filter, in list order.
        service.setListFilter("list-page", filters, true);
        System.out.println("   getFieldKeyMap = " + service.getFieldKeyMap("list-page"));
        // False at this point: a filter counts as existing only once the grid's entry state holds
        // an old condition or an item field condition.
        System.out.println("   isListFilterExist before the client posts back = " + service.isListFilterExist("list-page"));
        // The client posts the applied filters back in the grid state.
        billList.getEntryState().setOldCondition(SerializationUtils.serializeToBase64(new ArrayList<>(List.of(
                new HashMap<>(Map.of(EmbeddedAIAnalysisService.FIELD_NAME, List.of("billno"),
                        EmbeddedAIAnalysisService.FILTER_COMPARE, List.of(CompareTypeEnum.LIKE.getId()),
                        EmbeddedAIAnalysisService.FILTER_VALUE, List.of("SO-"))),
                new HashMap<>(Map.of(EmbeddedAIAnalysisService.FIELD_NAME, List.of("amount"),
                        EmbeddedAIAnalysisService.FILTER_COMPARE, List.of(CompareTypeEnum.GREATER.getId()),
                        EmbeddedAIAnalysisService.FILTER_VALUE, List.of("1000")))))));
        // Now true, because the entry state holds the serialized old condition.
        System.out.println("   isListFilterExist = " + service.isListFilterExist("list-page"));
        // True, since each requested filter matches a stored one on field, compare id and values:
        // billno LIKE "SO-" and amount GREATER "1000".
        System.out.println("   isFilterApplied = " + service.isFilterApplied("list-page", filters));
        // Pushes a single empty setGridFilter command to the root page.
        service.clearListFilter("list-page");

        System.out.println("4. Lock and shared resource occupancy");
        // The platform lock behind this is named from the key and the request's account; a null
        // context gives one global lock per key instead.
        CosmicLock lock = new CosmicLock("report", requestContext);
        System.out.println("   lock taken = " + lock.tryLock(1000L));
        // The lock is released whether or not tryLock returned true.
        lock.unlock();
        System.out.println("   lock released");
        // addMapping takes the client id from this thread-bound invoke context, so it must be set
        // before the call.
        ServerRequestInvokeContext.set(new ServerRequestInvokeContext("client-1"));
        ((AbstractGlobalQingSession) QingSessionUtil.getGlobalQingSessionImpl())
                .hSet("Qing.Client.client-1", "UserId", "1001", -1, TimeUnit.SECONDS);
        // Records the pair (client-1, user 1001) against resource report-1; a repeat of the same
        // pair is stored once.
        System.out.println("   addMapping = " + SharedResourceOccupancyManager.addMapping("report-1", "1001"));
        System.out.println("   occupancy = " + SharedResourceOccupancyManager.getSharedResourceOccupancy("report-1").toJson());

        System.out.println("5. Framework strategies and services");
        // Takes the first IResponseStrategy registered for ServiceLoader and throws
        // NoSuchElementException if none is registered.
        IResponseStrategy response = ServiceLoader.load(IResponseStrategy.class).findFirst().orElseThrow();
        System.out.println("   isShowStackTrace = " + response.isShowStackTrace());
        // Compares two lookups by identity, so true means the factory hands out one shared
        // instance for this name.
        Object license = ServiceFactory.getService("QingDWGrayFeatureLicenseService");
        System.out.println("   QingDWGrayFeatureLicenseService = " + license.getClass().getName()
                + ", same on each call: " + (license == ServiceFactory.getService("QingDWGrayFeatureLicenseService")));
    }
}
