/*
 * Cleans up schedule records older than a year in two steps. It first calls the Qing service
 * method, then the data warehouse's history cleanup, and both get the task's request context and
 * parameter map. The two calls share one try block.
 */
package kd.bos.mservice.qingshared.task;

import com.kingdee.bos.qing.util.LogUtil;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.DispatchServiceHelper;

public class QingScheduleExecuteRecordDeleteTask extends AbstractScheduleTask {

    @Override
    protected String getAppID() {
        return "qing";
    }

    @Override
    protected String getServiceName() {
        return "QingService";
    }

    @Override
    protected String getMethodName() {
        return "deleteScheduleRecordsOlderThanOneYear";
    }

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try{
            LogUtil.info("start cleaning up schedule record  from a year ago.");
            DispatchServiceHelper.invokeBOSService(getAppID(), getServiceName(), getMethodName(), new Object[]{requestContext,map});
            // This runs only if the Qing cleanup returned normally. If that cleanup throws,
            // warehouse history is not touched in this run.
            DispatchServiceHelper.invokeBOSService("qing_dw", "QingDwRuntimeMService", "cleanUpTaskHistoryFromAYearAgo", new Object[]{requestContext,map});
            LogUtil.info("end cleaning up schedule record  from a year ago.");
        }catch (Exception ex){
            LogUtil.error("clean up schedule record exception.",ex);
            // A failure from either call ends up here and is rethrown with the cause's message, so
            // the run reports an error.
            throw new KDException(new ErrorCode("QingScheduleExecuteRecordDeleteTaskError", ex.getMessage()), new Object[]{ex});
        }
    }
}
