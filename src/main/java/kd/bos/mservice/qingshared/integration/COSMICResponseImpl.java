/*
 * Decides whether error stack traces are shown by reading the platform system parameter. Before
 * reading it, it binds a RequestContext to the current thread from the integrated Qing context
 * when no context is bound yet.
 */
package kd.bos.mservice.qingshared.integration;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.response.IResponseStrategy;
import com.kingdee.bos.qing.util.LogUtil;

import kd.bos.context.RequestContext;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class COSMICResponseImpl implements IResponseStrategy{

    @Override
    public String getId() {
        return IResponseStrategy.class.getName();
    }

    @Override
    public boolean isShowStackTrace() {
        try {
            if(RequestContext.get() == null) {
                //初始化RequestContext到当前线程
                QingContext qingContext = QingIntegratedContext.getCurrent();
                if(qingContext != null) {
                    // If there is no Qing context, nothing is bound and the parameter read still
                    // runs.
                    RequestContext.set((RequestContext) qingContext.get("requestContext"));
                }
            }

            return SystemParamServiceHelper.isShowStackTrace();
        }catch (Exception ex){
            LogUtil.error(ex.getMessage(), ex);
        }
        // Any exception, from the context setup or from the read, is logged and the answer becomes
        // false.
        return false;
    }
}
