/*
 * These tests exercise the first IResponseStrategy that ServiceLoader finds. It answers
 * isShowStackTrace from the showStackTrace system property, but only while a RequestContext is
 * bound to the calling thread. The context can be bound directly, or come from a
 * QingIntegratedContext restored as the thread's current context. The property is never reset
 * between tests, so each test sets it before asking.
 */
package kd.bos.mservice.qingshared.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.kingdee.bos.qing.response.IResponseStrategy;

import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.FutureTask;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class COSMICResponseImplTest {
    /**
     * orElseThrow makes every test fail at construction when no implementation is registered for
     * ServiceLoader.
     */
    private final IResponseStrategy response = ServiceLoader.load(IResponseStrategy.class).findFirst().orElseThrow();

    @AfterEach
    void unbind() {
        // Unbinds the thread's request so that a later test run on this thread, such as
        // isFalseWithNeither, starts with none bound.
        RequestContext.set(null);
    }

    @Test
    void answersTheParameterOfTheBoundRequest() {
        RequestContext.set(new RequestContext());
        System.setProperty("showStackTrace", "true");
        assertTrue(response.isShowStackTrace());
        System.setProperty("showStackTrace", "false");
        assertFalse(response.isShowStackTrace());
    }

    @Test
    void bindsTheCurrentContextsRequestFirst() throws Exception {
        System.setProperty("showStackTrace", "true");
        RequestContext request = new RequestContext();
        request.setLang(Lang.zh_CN);
        FutureTask<List<Object>> task = new FutureTask<>(() -> {
            // Clearing the request right after restoring leaves only the current
            // QingIntegratedContext to supply it. The expected list (true, request) means the
            // strategy binds that context's request again before reading the property.
            new QingIntegratedContext(request).restor();
            RequestContext.set(null);
            return List.of(response.isShowStackTrace(), RequestContext.get());
        });
        // A new thread starts with no ThreadLocal values, so nothing bound by other tests can leak
        // in. The thread is not touched by the AfterEach cleanup.
        new Thread(task).start();
        assertEquals(List.of(true, request), task.get());
    }

    @Test
    void isFalseWithNeither() {
        System.setProperty("showStackTrace", "true");
        // The property is true, yet the answer is false when no request is bound. The null check
        // below shows that the call binds nothing either.
        assertFalse(response.isShowStackTrace());
        assertNull(RequestContext.get());
    }
}
