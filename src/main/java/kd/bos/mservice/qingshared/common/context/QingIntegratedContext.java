/*
 * Builds the Qing analysis context from the platform's request context. It fills in user,
 * organization, department and locale system variables, the account, the tenant, the language, the
 * user agent and the session id. It can start from the current thread's RequestContext, from
 * another QingContext, or from an explicit RequestContext. Only the thread-based constructor also
 * logs the session into Qing. The captured RequestContext is stored both in a field and under a
 * key. restor reinstalls it on a pooled thread.
 */
package kd.bos.mservice.qingshared.common.context;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.i18n.DefaultI18nContext;
import com.kingdee.bos.qing.common.session.IQingSession;
import com.kingdee.bos.qing.common.session.QingSessionUtil;
import com.kingdee.bos.qing.common.systemvar.SystemVarType;
import com.kingdee.bos.qing.common.systemvar.SystemVarValue;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.SystemPropertyUtil;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.lang.Lang;
import kd.bos.mservice.qingshared.common.session.GlobalQingSessionImpl;
import kd.bos.mservice.qingshared.common.systemvarloader.BizOrgUnitIDValue;
import kd.bos.mservice.qingshared.common.systemvarloader.ChargeDeptAndSubSystemValue;
import kd.bos.mservice.qingshared.common.systemvarloader.ChargeDeptSystemValue;
import kd.bos.mservice.qingshared.common.systemvarloader.CurrentOrgNameValue;
import kd.bos.mservice.qingshared.common.systemvarloader.CurrentUserNameValue;
import kd.bos.mservice.qingshared.common.systemvarloader.DepartmentSystemVarValue;
import kd.bos.mservice.qingshared.common.systemvarloader.DeptAndSubSystemValue;

public class QingIntegratedContext extends QingContext {

    private static final long serialVersionUID = 6224654600549344502L;

    /**
     * Key under which the RequestContext is stored in the context's own values through set.
     */
    private static String REQUESTCONTEXT_KEY = "requestContext";

    private RequestContext requestContext;

    static {
        // Runs once when the class loads, before any instance exists, so the Qing session
        // implementation is chosen before QingSessionUtil is first used.
        SystemPropertyUtil.setString("qing.session.impl", GlobalQingSessionImpl.class.getName());
    }

    public QingIntegratedContext() {
        // When there is no request context on this thread, the context is left empty and no
        // session login happens.
        this.requestContext = RequestContext.get();

        if (this.requestContext != null) {
            setSystemVars(Long.toString(requestContext.getCurrUserId()), requestContext.getOrgId());
            setAccountId(this.requestContext.getAccountId());
            setTenantId(this.requestContext.getTenantId());

            set(REQUESTCONTEXT_KEY, this.requestContext);

            Lang lang = this.requestContext.getLang();
            setIi18nContext(new DefaultI18nContext(lang.getLocale()));
            setUserAgent(this.requestContext.getUserAgent());
            String sessionId = this.requestContext.getGlobalSessionId();
            setSessionID(sessionId);
            IQingSession qingSession = QingSessionUtil.getQingSession(sessionId);
            // Only this constructor logs the global session id into the Qing session.
            qingSession.login(sessionId);
        }
    }

    public QingIntegratedContext(QingContext qingContext) {
        // The values are copied from qingContext, but the stored RequestContext is always the
        // current thread's, never one taken from the argument.
        this.requestContext = RequestContext.get();
        if (qingContext != null) {
            setSystemVars(qingContext.getUserId(), (Long) qingContext.getSystemVar(SystemVarType.ORG_ID));
            setAccountId(qingContext.getAccountId());
            setTenantId(qingContext.getTenantId());

            set(REQUESTCONTEXT_KEY, this.requestContext);

            setIi18nContext(qingContext.getIi18nContext());
            setUserAgent(qingContext.getUserAgent());
            String sessionId = qingContext.getSessionID();
            setSessionID(sessionId);
        }
    }

    public QingIntegratedContext(RequestContext requestContext) {
        this.requestContext = requestContext;
        // Same setup as the no-argument constructor, but with the given context, and the session
        // is not logged in.
        if (requestContext != null) {
            setSystemVars(Long.toString(requestContext.getCurrUserId()), requestContext.getOrgId());
            setAccountId(requestContext.getAccountId());
            setTenantId(requestContext.getTenantId());

            set(REQUESTCONTEXT_KEY, requestContext);

            Lang lang = requestContext.getLang();
            setIi18nContext(new DefaultI18nContext(lang.getLocale()));

            setUserAgent(requestContext.getUserAgent());
            String sessionId = requestContext.getGlobalSessionId();
            setSessionID(sessionId);
        }
    }

    private void setSystemVars(String userId, long orgId) {
        // Variables are added in order, so one failure skips all the later ones. A non-numeric
        // userId such as "abc" fails at parsing and adds none, and the locale comes from
        // this.requestContext, not from an argument.
        try {
            long userIdL = Long.parseLong(userId);
            addSystemVar(SystemVarType.USER_ID, new SystemVarValue(userIdL));
            addSystemVar(SystemVarType.USER_NAME, new CurrentUserNameValue(userIdL));
            addSystemVar(SystemVarType.ORG_ID, new SystemVarValue(orgId));
            addSystemVar(SystemVarType.ORG_NAME, new CurrentOrgNameValue(orgId));
            addSystemVar(SystemVarType.DEPARTMENT_IDS, new DepartmentSystemVarValue(userIdL));
            addSystemVar(SystemVarType.DEPARTMENT_AND_SUBORDINATE_IDS, new DeptAndSubSystemValue(userId));
            addSystemVar(SystemVarType.CHARGE_DEPARTMENT_IDS, new ChargeDeptSystemValue(userId));
            addSystemVar(SystemVarType.CHARGE_DEPARTMENT_AND_SUBORDINATE_IDS, new ChargeDeptAndSubSystemValue(userId));
            addSystemVar(SystemVarType.BIZ_UNIT_ORGRANG_ID, new BizOrgUnitIDValue(userIdL));
            addSystemVar(SystemVarType.I18N, new SystemVarValue(this.requestContext.getLang().getLocale()));
        } catch (Exception e) {
            LogUtil.error("load user org info error", e);
        }
    }

    @Override
    public void restor(){
        super.restor();
        // After the base restore, the RequestContext captured at construction is reinstalled, so
        // work on a pool thread sees the creating request's context.
        RequestContextCreator.restoreForThreadPool(this.requestContext);
    }

}
