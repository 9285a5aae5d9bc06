/*
 * Supplies the platform's own session types to the Qing session factory: a cache tied to the given
 * session id, and a global cache that needs no session. Each call returns a new instance.
 */
package kd.bos.mservice.qingshared.integration;

import com.kingdee.bos.qing.common.session.AbstractGlobalQingSession;
import com.kingdee.bos.qing.common.session.AbstractQingSession;
import com.kingdee.bos.qing.common.strategy.IQingSessionFactoryStrategy;

import kd.bos.mservice.qingshared.common.session.GlobalQingSessionImpl;
import kd.bos.mservice.qingshared.common.session.QingSessionImpl;

public class SessionFactoryStrategyImpl implements IQingSessionFactoryStrategy {

    @Override
    public String getId() {
        // The id is the interface's fully qualified name, not this class's.
        return IQingSessionFactoryStrategy.class.getName();
    }

    @Override
    public AbstractQingSession createSessionableCache(String sessionId) {
        return new QingSessionImpl(sessionId);
    }

    @Override
    public AbstractGlobalQingSession createSessionlessCache() {
        return new GlobalQingSessionImpl();
    }
}
