/*
 * Stand-in for the analysis framework's cache shared by all sessions.
 */
package com.kingdee.bos.qing.common.session;

import com.kingdee.bos.qing.common.cache.ISessionCacheable;

import java.util.List;

public interface IGlobalQingSession {

    String hGet(String key, String subKey);

    List<String> hKeys(String key);

    void hRemove(String key, String subKey);

    ISessionCacheable hGetCache(String key, String subKey, Class<? extends ISessionCacheable> clazz);

    void hSetCache(String key, ISessionCacheable cacheable);
}
