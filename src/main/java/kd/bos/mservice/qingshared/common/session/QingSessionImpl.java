/*
 * Stores one user session's string values as fields of a single hash in the "qing" distributed
 * cache, under the session key from getKey(). This keeps each session's entries separate from
 * every other session's.
 */
package kd.bos.mservice.qingshared.common.session;

import com.kingdee.bos.qing.common.session.AbstractQingSession;
import com.kingdee.bos.qing.util.LogUtil;

import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class QingSessionImpl
        extends AbstractQingSession {
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("qing");

    public QingSessionImpl(String sessionid) {
        super(sessionid);
    }

    private int getDefaultTimeout() {
        // The default lifetime in seconds is the redis.defaulttimeout property plus 1800, so
        // "3600" gives 5400. When the property is absent or not an integer (which is logged), the
        // result is 86400 / 16 = 5400.
        String s = System.getProperty("redis.defaulttimeout");
        if (s != null) {
            try {
                return Integer.parseInt(s.trim()) + 1800;//增加30分钟的冗余度
            } catch (Exception e) {
                LogUtil.error("redis.defaulttimeout is not legal integer: " + s);
            }
        }
        return 86400 / 16;
    }

    public void set(String key, String value) {
        // The default timeout is recomputed on every call, so a changed property applies to later
        // writes.
        cache.put(getKey(), key, value, getDefaultTimeout(), TimeUnit.SECONDS);
    }

    public void set(String key, String value, int timeout, TimeUnit timeUnit) {
        cache.put(getKey(), key, value, timeout, timeUnit);
    }

    public String get(String key) {
        return (String) cache.get(getKey(), key);
    }

    public void remove(String key) {
        cache.remove(getKey(), key);
    }
}
