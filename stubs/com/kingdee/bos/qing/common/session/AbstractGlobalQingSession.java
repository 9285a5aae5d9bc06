/*
 * Stand-in for the analysis framework's base of the shared cache. A cacheable object is kept as
 * its JSON in a hash field named by its cache key, and read back through a new instance.
 */
package com.kingdee.bos.qing.common.session;

import com.kingdee.bos.qing.common.cache.ISessionCacheable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class AbstractGlobalQingSession implements IGlobalQingSession {

    public abstract void hSet(String key, String subKey, String value, int timeout, TimeUnit timeUnit);

    public abstract int insertList(String key, int index, String[] values);

    public abstract String[] getList(String key, int index, int length);

    public abstract void removeListObjects(String key, int index, int length);

    public abstract List<String> popList(String key);

    public abstract String popListOne(String key);

    public abstract void addToSet(String key, String[] values);

    public abstract void addToSet(String key, String[] values, int timeout, TimeUnit timeUnit);

    public abstract String[] getSetValues(String key);

    public abstract void removeSetValue(String key, String[] valuesToRemove);

    @Override
    public void hSetCache(String key, ISessionCacheable cacheable) {
        hSet(key, cacheable.getCacheKey(), cacheable.toJson(), cacheable.getTimeoutSeconds(), TimeUnit.SECONDS);
    }

    @Override
    public ISessionCacheable hGetCache(String key, String subKey, Class<? extends ISessionCacheable> clazz) {
        String json = hGet(key, subKey);
        if (json == null) {
            return null;
        }
        try {
            return clazz.getDeclaredConstructor().newInstance().fromJson(json);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
