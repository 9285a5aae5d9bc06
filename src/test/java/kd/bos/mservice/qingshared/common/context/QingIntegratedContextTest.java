/*
 * Checks the three ways of building the integrated context: from the thread's bound request, from
 * an explicit request and by copying another context. Each build must copy the account, tenant,
 * user agent, session id and locale, keep the request object itself, and resolve the system
 * variables of user 1001 in org 100. Only the no-argument build logs the Qing session in, which
 * the tests see by reading the session back. A user id that is not a number leaves the copy
 * without system variables, and restor binds a context and its request on another thread.
 */
package kd.bos.mservice.qingshared.common.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.session.AbstractQingSession;
import com.kingdee.bos.qing.common.session.QingSessionUtil;
import com.kingdee.bos.qing.common.systemvar.SystemVarType;
import com.kingdee.bos.qing.common.systemvar.SystemVarValue;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class QingIntegratedContextTest {

    /**
     * Only the session id varies between tests, so each login check reads its own session.
     */
    private static RequestContext requestContext(String sessionId) {
        RequestContext context = new RequestContext();
        context.setCurrUserId(1001L);
        context.setOrgId(100L);
        context.setAccountId("acct01");
        context.setTenantId("tenant01");
        context.setUserAgent("agent");
        context.setGlobalSessionId(sessionId);
        context.setLang(Lang.en_US);
        return context;
    }

    /**
     * Returns the "GlobalSessionId" entry of that session; null means the construction did not log
     * the session in.
     */
    private static String loggedIn(String sessionId) {
        return ((AbstractQingSession) QingSessionUtil.getQingSession(sessionId)).get("GlobalSessionId");
    }

    private static void assertBuiltFrom(RequestContext expected, QingContext context) {
        assertEquals("acct01", context.getAccountId());
        assertEquals("tenant01", context.getTenantId());
        assertEquals("agent", context.getUserAgent());
        assertEquals(expected.getGlobalSessionId(), context.getSessionID());
        assertEquals(Locale.US, context.getIi18nContext().getLocale());
        // assertSame: the context must hold the very request it was built from, not a copy.
        assertSame(expected, context.get("requestContext"));
        Map<SystemVarType, Object> vars = Map.of(SystemVarType.USER_ID, 1001L, SystemVarType.USER_NAME, "张三",
                SystemVarType.ORG_ID, 100L, SystemVarType.ORG_NAME, "演示集团",
                SystemVarType.DEPARTMENT_IDS, List.of(110L),
                SystemVarType.DEPARTMENT_AND_SUBORDINATE_IDS, List.of(110L, 111L, 112L),
                SystemVarType.CHARGE_DEPARTMENT_IDS, List.of(120L),
                SystemVarType.CHARGE_DEPARTMENT_AND_SUBORDINATE_IDS, List.of(120L, 121L),
                SystemVarType.BIZ_UNIT_ORGRANG_ID, List.of(100L, 200L), SystemVarType.I18N, Locale.US);
        // The type's name is the failure message, so a wrong variable is named in the report.
        vars.forEach((type, value) -> assertEquals(value, context.getSystemVar(type), type.name()));
    }

    @AfterEach
    void unbind() {
        // JUnit may reuse the thread, so the binding is removed; staysEmptyWithoutARequest depends
        // on no request being bound.
        RequestContext.set(null);
    }

    @Test
    void buildsFromTheThreadsRequestAndLogsTheSessionIn() {
        RequestContext request = requestContext("gs-1");
        RequestContext.set(request);
        assertBuiltFrom(request, new QingIntegratedContext());
        assertEquals("gs-1", loggedIn("gs-1"));
    }

    @Test
    void staysEmptyWithoutARequest() {
        QingIntegratedContext context = new QingIntegratedContext();
        assertNull(context.getAccountId());
        assertNull(context.getUserId());
        assertNull(context.get("requestContext"));
    }

    @Test
    void buildsFromAnExplicitRequestWithoutLogin() {
        RequestContext request = requestContext("gs-2");
        assertBuiltFrom(request, new QingIntegratedContext(request));
        assertNull(loggedIn("gs-2"));
    }

    @Test
    void copiesAnotherContextAndKeepsTheThreadsRequest() {
        QingIntegratedContext source = new QingIntegratedContext(requestContext("gs-3"));
        RequestContext current = requestContext("gs-3");
        RequestContext.set(current);
        // The source was built from a different request object with equal values, so assertSame
        // shows the copy holds the thread's request, not the source's.
        assertBuiltFrom(current, new QingIntegratedContext(source));
        assertNull(loggedIn("gs-3"));
    }

    @Test
    void aUserIdThatIsNoNumberAddsNoVariables() {
        QingContext source = new QingContext();
        // "abc" cannot be parsed as a user id, and then not even the given ORG_ID is copied, while
        // the account still is.
        source.addSystemVar(SystemVarType.USER_ID, new SystemVarValue("abc"));
        source.addSystemVar(SystemVarType.ORG_ID, new SystemVarValue(100L));
        source.setAccountId("acct01");
        QingIntegratedContext context = new QingIntegratedContext(source);
        assertEquals("acct01", context.getAccountId());
        for (SystemVarType type : SystemVarType.values()) {
            assertNull(context.getSystemVar(type));
        }
    }

    @Test
    void restorBindsTheContextAndItsRequestOnAnotherThread() {
        RequestContext request = requestContext("gs-4");
        QingIntegratedContext context = new QingIntegratedContext(request);
        // supplyAsync runs on a common-pool thread, which has none of this thread's bindings until
        // restor sets them.
        List<Object> seen = CompletableFuture.supplyAsync(() -> {
            context.restor();
            return List.<Object>of(QingContext.getCurrent(), RequestContext.get());
        }).join();
        assertEquals(List.of(context, request), seen);
    }
}
