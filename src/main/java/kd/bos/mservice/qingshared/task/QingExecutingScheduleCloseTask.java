/*
 * When the task runs, it asks the qing, qing_rpt and qing_modeler apps in turn to close their
 * schedule records still marked as executing. It then asks the data warehouse to fix its running
 * task history. Each shared call dispatches to QingService.closeExecutingSchedule and passes the
 * app id as the argument. Each call catches its own failure and logs it with the app id, so one
 * failing app never stops the later ones, and execute itself does not throw from these calls.
 */
package kd.bos.mservice.qingshared.task;

import com.kingdee.bos.qing.util.LogUtil;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 关闭各应用中执行中的定时任务记录。
 */
public class QingExecutingScheduleCloseTask extends AbstractScheduleTask {
    private static final String APPID_QING = "qing";
    private static final String APPID_QING_RPT = "qing_rpt";
    private static final String APPID_QING_MODELER = "qing_modeler";
    private static final String APPID_QING_DW = "qing_dw";

    @Override
    protected String getAppID() {
        // execute never reads this value, because each call passes its own app id.
        return "";
    }

    @Override
    protected String getServiceName() {
        return "QingService";
    }

    @Override
    protected String getMethodName() {
        return "closeExecutingSchedule";
    }

    @Override
    public void execute(RequestContext context, Map<String, Object> map) throws KDException {
        LogUtil.info("QingExecutingScheduleCloseTask execute start...");
        // Order is fixed: qing, then report, then modeler, then the warehouse fix-up last.
        invokeService(APPID_QING);
        invokeService(APPID_QING_RPT);
        invokeService(APPID_QING_MODELER);
        // The warehouse gets the task's context and parameter map instead of an app id, and its
        // service and method names are written inline.
        invokeDWService(context,map);
        LogUtil.info("QingExecutingScheduleCloseTask execute end. ");
    }

    private void invokeService(String appId) throws KDException {
        try {
            DispatchServiceHelper.invokeBOSService(appId, getServiceName(), getMethodName(),new Object[]{appId});
        }catch (Exception ex){
            LogUtil.error("QingExecutingScheduleCloseTask execute error. AppId: " + appId,ex);
        }
    }

    /**
     * The warehouse call is kept separate from the shared calls because its target and arguments
     * differ from theirs.
     */
    private void invokeDWService(RequestContext context, Map<String, Object> map) throws KDException {
        try {
            DispatchServiceHelper.invokeBOSService(APPID_QING_DW, "QingDwRuntimeMService", "fixRunningTaskStatusHistory",new Object[]{context, map});
        }catch (Exception ex){
            LogUtil.error("QingExecutingScheduleCloseTask execute error. AppId: " + APPID_QING_DW,ex);
        }
    }
}
