/*
 * Stand-in for the analysis framework's strategy that makes its caches; found with ServiceLoader.
 */
package com.kingdee.bos.qing.common.strategy;

import com.kingdee.bos.qing.common.session.AbstractGlobalQingSession;
import com.kingdee.bos.qing.common.session.AbstractQingSession;

public interface IQingSessionFactoryStrategy {

    String getId();

    AbstractQingSession createSessionableCache(String sessionId);

    AbstractGlobalQingSession createSessionlessCache();
}
