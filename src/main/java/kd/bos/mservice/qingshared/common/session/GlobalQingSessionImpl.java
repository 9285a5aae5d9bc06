/*
 * Implements the global Qing session on the distributed sessionless cache region "qing", held in
 * one static field shared by all instances. Almost every operation passes its key through getKey,
 * which prepends the clusterName system property. It then hands off to the matching cache call for
 * plain values, hashes, lists, sets, counters or raw bytes. The two pop methods take a lock on the
 * prefixed key so that reading and removing list elements happen together for callers that use
 * these methods.
 */
package kd.bos.mservice.qingshared.common.session;

import com.kingdee.bos.qing.common.lock.ILock;
import com.kingdee.bos.qing.common.lock.LockFactory;
import com.kingdee.bos.qing.common.session.AbstractGlobalQingSession;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.SystemPropertyUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class GlobalQingSessionImpl extends AbstractGlobalQingSession {
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("qing");

    private static String getKey(String key) {
        // The property is read on every call, so a changed value takes effect immediately. For
        // example, clusterName "c1" with key "Session" gives "c1.Session"; when the property is
        // unset the key is returned unchanged.
        String clusterName = SystemPropertyUtil.getString("clusterName");
        if (clusterName == null) {
            return key;
        } else {
            return clusterName + '.' + key;
        }
    }

    public void hSet(String key, String subKey, String value, int timeout, TimeUnit timeUnit) {
        key = getKey(key);
        // A null value deletes the field instead of storing it, so hSet with null clears that
        // subKey.
        if (value == null) {
            cache.remove(key, subKey);
        } else {
            cache.put(key, subKey, value, timeout, timeUnit);
        }
    }

    public void set(String key, String value, int timeout, TimeUnit timeUnit) {
        key = getKey(key);
        // Same rule for plain keys: a null value deletes the key.
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value, timeout, timeUnit);
        }
    }

    public String hGet(String key, String subKey) {
        key = getKey(key);
        return (String) cache.get(key, subKey);
    }

    public List<String> hGet(String key, String[] subKeys) {
        key = getKey(key);
        return cache.get(key, subKeys);
    }

    public Map<String, String> hGetAll(String key) {
        key = getKey(key);
        return cache.getAll(key);
    }

    public String get(String key) {
        key = getKey(key);
        return (String) cache.get(key);
    }

    /**
     * 不加集群名前缀直接读取缓存
     */
    public String getNoPrefix(String key) {
    	// Reads the key exactly as given, so it finds only values written without the cluster
    	// prefix or keys the caller already prefixed. When clusterName is unset it behaves like
    	// get.
    	return (String) cache.get(key);
	}

    public byte[] getByteData(String key) {
        key = getKey(key);
        return cache.getByteValue(key);
    }

    public void setBytesData(String key, byte[] datas, int timeoutSecond) {
        key = getKey(key);
        cache.put(key, datas, timeoutSecond);
    }

    public void remove(String key) {
        key = getKey(key);
        cache.remove(key);
    }

    public void hRemove(String key, String subKey) {
        key = getKey(key);
        cache.remove(key, subKey);
    }

    public void hRemove(String key, String[] subKeys) {
        key = getKey(key);
        cache.remove(key, subKeys);
    }

    public void expireAfter(String key, int timeout, TimeUnit timeUnit) {
        key = getKey(key);
        cache.expireAfter(key, timeout, timeUnit);
    }

    public int addList(String key, String[] values, int timeout, TimeUnit timeUnit) {
        key = getKey(key);
        return cache.addList(key, values, timeout, timeUnit);
    }

    @Override
    public int insertList(String key, int index, String[] values) {
        key = getKey(key);
        return cache.insertList(key, index, values);
    }

    public void setListObject(String key, int index, String value) {
        key = getKey(key);
        cache.setListObject(key, index, value);
    }

    public String[] getList(String key) {
        key = getKey(key);
        return cache.getList(key);
    }

    @Override
    public String[] getList(String key, int index, int length) {
        key = getKey(key);
        return cache.getList(key, index, length);
    }

    public String getListObject(String key, int index) {
        key = getKey(key);
        return cache.getListObject(key, index);
    }

    public void removeListObject(String key, int index) {
        key = getKey(key);
        cache.removeListObject(key, index);
    }

    @Override
    public void removeListObjects(String key, int index, int length) {
        key = getKey(key);
        cache.removeListObjects(key, index, length);
    }

    public int getListLength(String key) {
        key = getKey(key);
        return cache.getListLength(key);
    }


    @Override
    public List<String> popList(String key) {
        key = getKey(key);
        // 针对key基于单机或redis锁机制加锁
        ILock redisListKeyLock = LockFactory.createLock(key);
        try {
            redisListKeyLock.lock();
            // Reads the whole list and then removes that many elements from index 0, both while
            // holding the lock. A null or empty list falls through to the empty result.
            String[] list = cache.getList(key);
            if (list != null && list.length > 0) {
                cache.removeListObjects(key, 0, list.length);
                return Arrays.asList(list);
            }
        } catch (InterruptedException e) {
            // Restores the thread's interrupt flag so callers can still see it; the method then
            // returns an empty list, as for any other failure.
            Thread.currentThread().interrupt();
            LogUtil.error("redis popList error", e);
        } catch (Exception e) {
            LogUtil.error("redis popList error", e);
        } finally {
            redisListKeyLock.unlock();
        }
        return Collections.emptyList();
    }

    @Override
    public String popListOne(String key) {
        // The lock uses the prefixed key to match popList. getListLength, getListObject and
        // removeListObject receive the raw key because each calls getKey itself; passing the
        // prefixed key would prefix it twice.
        ILock redisListKeyLock = LockFactory.createLock(getKey(key));
        try {
            redisListKeyLock.lock();
            int listLength = getListLength(key);
            if (listLength <= 0) {
                return null;
            }
            // Takes the last element, so this method pops from the tail while popList drains from
            // the head. It returns null for an empty list and on any error.
            String value = getListObject(key, listLength - 1);
            removeListObject(key, listLength - 1);
            return value;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LogUtil.error("redis popListOne error", e);
            return null;
        } catch (Exception e) {
            LogUtil.error("redis popListOne error", e);
            return null;
        } finally {
            redisListKeyLock.unlock();
        }
    }

    public long incrBy(String key, int count) {
        key = getKey(key);
        return cache.incrBy(key, count);
    }


    @Override
    public void addToSet(String key, String[] values) {
        key = getKey(key);
        cache.addToSet(key, values);
    }

    @Override
    public void addToSet(String key, String[] values, int timeout, TimeUnit timeUnit) {
        key = getKey(key);
        cache.addToSet(key, values, timeout, timeUnit);
    }

    @Override
    public String[] getSetValues(String key) {
        key = getKey(key);
        return cache.getSetValues(key);
    }

    @Override
    public void removeSetValue(String key, String[] valuesToRemove) {

        // Returns early for a null or empty array, so the cache is never called with nothing to
        // remove.
        if (null == valuesToRemove || valuesToRemove.length == 0) {
            return;
        }


        key = getKey(key);
        cache.removeSetValues(key, valuesToRemove);
    }

    @Override
    public List<String> hKeys(String key) {
        key = getKey(key);
        // Returns the field names of the hash stored at the prefixed key.
        // SharedResourceOccupancyManager's release task iterates these names.
        return cache.getKeys(key);
    }

}
