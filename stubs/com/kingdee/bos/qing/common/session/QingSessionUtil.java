/*
 * Stand-in for the analysis framework's access to its caches: the shared cache is one instance of
 * the class that the qing.session.impl property names; a per-session cache comes from the
 * registered session factory strategy.
 */
package com.kingdee.bos.qing.common.session;

import com.kingdee.bos.qing.common.strategy.IQingSessionFactoryStrategy;

import java.util.ServiceLoader;

public class QingSessionUtil {
    private static IGlobalQingSession globalQingSession;

    public static synchronized IGlobalQingSession getGlobalQingSessionImpl() {
        if (globalQingSession == null) {
            try {
                globalQingSession = (IGlobalQingSession) Class.forName(System.getProperty("qing.session.impl"))
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return globalQingSession;
    }

    public static IQingSession getQingSession(String sessionId) {
        return ServiceLoader.load(IQingSessionFactoryStrategy.class).findFirst().orElseThrow()
                .createSessionableCache(sessionId);
    }
}
