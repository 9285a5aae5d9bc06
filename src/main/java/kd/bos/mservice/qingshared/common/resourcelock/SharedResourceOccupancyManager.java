/*
 * Tracks which client and user pairs currently occupy each shared resource, and frees the pairs
 * whose client has gone away. Each resource's occupancy is one serialised SharedResourceOccupancy,
 * stored as one field of a single global hash. addMapping and removeMapping read, change and write
 * that field back while holding a global lock for that resource, so updates from different nodes
 * do not overwrite each other. The first call to addMapping or getSharedResourceOccupancy
 * schedules ReleaseTask once per JVM. That task periodically scans every field and calls
 * removeMapping for each pair whose client is closed or was closed by a page release.
 */
package kd.bos.mservice.qingshared.common.resourcelock;

import com.kingdee.bos.qing.common.cache.ISessionCacheable;
import com.kingdee.bos.qing.common.context.QingContext;
import com.kingdee.bos.qing.common.framework.manage.ClientManager;
import com.kingdee.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.kingdee.bos.qing.common.lock.ILock;
import com.kingdee.bos.qing.common.lock.LockFactory;
import com.kingdee.bos.qing.common.session.IGlobalQingSession;
import com.kingdee.bos.qing.common.session.QingSessionUtil;
import com.kingdee.bos.qing.util.CollectionUtils;
import com.kingdee.bos.qing.util.JsonUtil;
import com.kingdee.bos.qing.util.LogUtil;
import com.kingdee.bos.qing.util.ThreadPoolManage;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 共享资源占用管理器
 * 核心设计：
 * 1. 使用Set存储资源占用列表，一个资源的列表中任意元素不可重复；
 * 2. 设置定时任务，通过用户客户端的状态，释放占有的共享资源；
 */
public class SharedResourceOccupancyManager {
    /**
     * Volatile so that a thread taking the unlocked fast path sees the flag set by the thread that
     * scheduled the task. The flag lives in each JVM, so every process schedules its own task even
     * though the lock guarding it is global.
     */
    private static volatile boolean INIT_FINISHED = false;//初始化是否完成的标志

    private static final String CLIENT_PREFIX = "Qing.Client.";
    /**
     * Names the hash "Qing.Client.<clientId>" and the field in it that isClientClosedByPageRelease
     * reads for each client.
     */
    private static final String CLIENT_CLOSED_KEY_PAGE_RELEASE = "ClientClosed.PageRelease";
    //缓存锁和MutexName
    private static final String RESOURCE_OCCUPANCY_LOCK_KEY_PREFIX = "QING_SHARED_RESOURCE_OCCUPANCY_LOCK_KEY_";
    private static final String RESOURCE_RELEASER_LOCK_KEY = "QING_SHARED_RESOURCE_RELEASER_LOCK_KEY";
    //缓存主键
    private static final String RESOURCE_OCCUPANCY_CACHE_MAIN_KEY = "QING_SHARED_RESOURCE_OCCUPANCY_";

    /**
     * 注册任务
     */
    public static void registerReleaser() {
        // Fast path: once this JVM has scheduled the task, later calls return without touching the
        // lock.
        if (INIT_FINISHED) {
            return;
        }
        ILock lock = null;
        boolean holdingLock = false;
        try {
            lock = LockFactory.createGlobalLock(RESOURCE_RELEASER_LOCK_KEY);
            //尝试获取超时时间为10s
            holdingLock = lock.tryLock(10000L);
            if (!holdingLock) {
                LogUtil.error("QING Shared Resource Occupancy: require release task lock failed. ");
                return;
            }
            //再次检测
            if (INIT_FINISHED) {
                return;
            }
            // The first run starts after 20 seconds, and each later run starts 3 seconds after the
            // previous one ends. The flag is set only after scheduling succeeds.
            ThreadPoolManage.scheduleWithFixedDelay(new ReleaseTask(), 20, 3, TimeUnit.SECONDS);
            INIT_FINISHED = true;
        } catch (Exception e) {
            LogUtil.error("QING Shared Resource Occupancy: start release task failed. ", e);
            return;
        } finally {
            // Unlocks only when the lock was actually acquired, because tryLock may have returned
            // false or createGlobalLock may have thrown.
            if (lock != null && holdingLock) {
                lock.unlock();
            }
        }
    }

    private static IGlobalQingSession getGlobalQingSession() {
        return QingSessionUtil.getGlobalQingSessionImpl();
    }

    /**
     * getter
     */
    public static SharedResourceOccupancy getSharedResourceOccupancy(String resourceId) {
        registerReleaser(); //有使用即注册
        SharedResourceOccupancy sharedResourceOccupancy = (SharedResourceOccupancy) getGlobalQingSession().hGetCache(getMainKey(),
                getSubKey(resourceId), SharedResourceOccupancy.class);
        // A resource with no stored entry gets a fresh, empty occupancy that is not saved. It
        // persists only once a caller passes it to setSharedResourceOccupancy. This read takes no
        // lock; only addMapping and removeMapping read under the resource lock.
        if (sharedResourceOccupancy == null) {
            sharedResourceOccupancy = new SharedResourceOccupancy();
            sharedResourceOccupancy.setResourceId(resourceId);
        }
        return sharedResourceOccupancy;
    }

    /**
     * setter
     */
    private static void setSharedResourceOccupancy(ISessionCacheable sharedResourceOccupancy) {
        // Overwrites the whole stored value for this resource, so it must run while holding that
        // resource's lock, or a concurrent change can be lost.
        getGlobalQingSession().hSetCache(getMainKey(), sharedResourceOccupancy);
    }

    /**
     * 添加占用列表
     *
     * @param resourceId 共享资源ID
     * @param userId     用户ID
     * @return true:添加成功, false:未获取到锁
     */
    public static boolean addMapping(String resourceId, String userId) throws Exception {
        registerReleaser(); //有使用即注册
        // Builds a separate lock per resource so different resources never block each other. For
        // example, resourceId "r1" gives the lock name QING_SHARED_RESOURCE_OCCUPANCY_LOCK_KEY_r1.
        String fullLockKey = RESOURCE_OCCUPANCY_LOCK_KEY_PREFIX + resourceId;
        ILock lock = LockFactory.createGlobalLock(fullLockKey);
        boolean holdingLock = false;
        try {
            holdingLock = lock.tryLock(10000);
            if (holdingLock) {
                SharedResourceOccupancy sharedResourceOccupancy = getSharedResourceOccupancy(resourceId);
                ServerRequestInvokeContext serverRequestInvokeContext = ServerRequestInvokeContext.get();
                // The client ID comes from the current request context, so addMapping must run on
                // a thread serving a request.
                String clientID = serverRequestInvokeContext.getClientID();
                // The set removes duplicates: adding an equal client and user pair again leaves a
                // single entry, and the method still returns true.
                sharedResourceOccupancy.getClientUserMappings().add(new ClientUserMapping(clientID, userId));
                setSharedResourceOccupancy(sharedResourceOccupancy);
                return true;
            } else {
                // Returns false only when the lock was not obtained within 10 seconds; nothing is
                // written in that case.
                return false;
            }
        } catch(Exception e) {
            LogUtil.error("QING Shared Resource Occupancy: add mapping failed. ", e);
            // The exception is logged and rethrown to the caller, whereas removeMapping logs and
            // returns false.
            throw e;
        } finally {
            if (lock != null && holdingLock) {
                lock.unlock();
            }
        }
    }

    /**
     * 删除占用列表
     * @param resourceId 共享资源ID
     * @param clientUserMapping 要删除的占用关系
     * @return true:删除成功, false:未获取到锁或删除出错
     */
    private static boolean removeMapping(String resourceId, ClientUserMapping clientUserMapping) {
        String fullLockKey = RESOURCE_OCCUPANCY_LOCK_KEY_PREFIX + resourceId;
        ILock lock = LockFactory.createGlobalLock(fullLockKey);
        boolean holdingLock = false;
        try {
            holdingLock = lock.tryLock(10000L);
            if (holdingLock) {
                SharedResourceOccupancy sharedResourceOccupancy = getSharedResourceOccupancy(resourceId);
                Set<ClientUserMapping> clientUserMappings = sharedResourceOccupancy.getClientUserMappings();
                // Matching uses ClientUserMapping.equals and hashCode. Removing a pair that is not
                // present changes nothing, yet the value is still written back and true is
                // returned.
                clientUserMappings.remove(clientUserMapping);
                // Removing the last pair deletes the hash field instead of storing an empty set,
                // so the next sweep's hKeys call no longer lists this resource.
                if (CollectionUtils.isEmpty(clientUserMappings)) {
                    getGlobalQingSession().hRemove(getMainKey(), getSubKey(resourceId));
                } else {
                    setSharedResourceOccupancy(sharedResourceOccupancy);
                }
                return true;
            } else {
                return false;
            }
        }  catch(Exception e) {
            LogUtil.error("QING Shared Resource Occupancy: remove mapping failed. ", e);
            return false;
        } finally {
            if (lock != null && holdingLock) {
                lock.unlock();
            }
        }
    }

    private static String getMainKey() {
        return RESOURCE_OCCUPANCY_CACHE_MAIN_KEY;
    }

    /**
     *
     * @param key resourceId
     * @return 缓存子键
     */
    private static String getSubKey(String key) {
        // Produces the same string that SharedResourceOccupancy.getCacheKey returns for this
        // resourceId. There is no separator, so "r1" becomes "Qing.Shared.Resource.Occupancy"
        // followed directly by "r1".
        return SharedResourceOccupancy.RESOURCE_PREFIX + key;
    }


    /**
     * 客户端关闭是由于页面关闭导致
     * 根据页面释放时客户端更改key判断此客户端是否与关闭的页面来判断客户端关闭是由于页面关闭
     * @param clientId 客户端ID
     * @return true:客户端由于页面释放而关闭
     */
    private static boolean isClientClosedByPageRelease(String clientId) {
        IGlobalQingSession globalQingSession = getGlobalQingSession();
        String clientKey = CLIENT_PREFIX + clientId;
        String isClientClosed = globalQingSession.hGet(clientKey, CLIENT_CLOSED_KEY_PAGE_RELEASE);
        // A missing field, or any value other than exactly "TRUE" (case-sensitive), counts as not
        // closed by a page release.
        return "TRUE".equals(isClientClosed);
    }

    private static class ReleaseTask implements Runnable {
        private QingContext qingContext;
        public void setQingContext(QingContext qingContext) {
            this.qingContext = qingContext;
        }

        public void run() {
            // qingContext stays null unless setQingContext is called, in which case run goes
            // straight to the sweep.
            if (qingContext != null) {
                qingContext.restor();
            }
            releaseResource();
        }

        private void releaseResource() {
            // Each field of the main hash is one resource that currently has at least one stored
            // pair.
            List<String> keys = getGlobalQingSession().hKeys(getMainKey());
            for (String key : keys) {
                SharedResourceOccupancy sharedResourceOccupancy = (SharedResourceOccupancy) getGlobalQingSession().hGetCache(getMainKey()
                        , key, SharedResourceOccupancy.class);
                /*
                 * key没有对缓存的数据做二级缓存，如果数据为空即不存在
                 */
                if (sharedResourceOccupancy == null) {
                    continue;
                }
                Set<ClientUserMapping> clientUserMappings = sharedResourceOccupancy.getClientUserMappings();
                // removeMapping reloads the stored occupancy under the resource lock before
                // removing, so any pairs added after this read are kept.
                for (ClientUserMapping clientUserMapping : clientUserMappings) {
                    boolean clientClosed = ClientManager.isClientClosed(clientUserMapping.getClientId(),true,null);
                    boolean clientClosedByPageRelease = isClientClosedByPageRelease(clientUserMapping.getClientId());
                    // A pair is released if either check reports its client gone. If removeMapping
                    // fails, through a lock timeout or an error, the pair stays for the next run 3
                    // seconds later.
                    if (clientClosed || clientClosedByPageRelease) {
                        boolean isRemoved = removeMapping(sharedResourceOccupancy.getResourceId(), clientUserMapping);
                        if (isRemoved) {
                            LogUtil.debug("QING Shared Resource Occupancy: schedule release resource successfully! "
                                + "The mapping: " + clientUserMapping);
                        }
                    }
                }
            }
        }
    }

    /**
     * Client与User的关系
     * 注意不支持确认更改相等
     */
    public static class ClientUserMapping {

        /**
         * equals and hashCode use both fields. Changing either one through its setter after the
         * object is in a HashSet leaves it in the wrong bucket, and remove can no longer find it.
         */
        private String clientId;
        private String userId;

        public ClientUserMapping(String clientId, String userId) {
            this.clientId = clientId;
            this.userId = userId;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "ClientUserMapping{" +
                    "clientId='" + clientId + '\'' +
                    ", userId='" + userId + '\'' +
                    '}';
        }

        /**
         * 重写equals, 注意不可改变字段的值
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            ClientUserMapping that = (ClientUserMapping) o;
            return Objects.equals(clientId, that.clientId) && Objects.equals(userId, that.userId);
        }

        /**
         * 重写hashCode, 注意不可改变字段的值
         */
        @Override
        public int hashCode() {
            return Objects.hash(clientId, userId);
        }

    }

    /**
     * 资源占用类，记录共享资源占用的客户端user列表
     */
    public static class SharedResourceOccupancy implements ISessionCacheable {
        /**
         * Shared by getCacheKey and getSubKey, so both build the same field name for a resource.
         */
        public static final String RESOURCE_PREFIX = "Qing.Shared.Resource.Occupancy";
        private String resourceId;
        private Set<ClientUserMapping> clientUserMappings;

        public SharedResourceOccupancy() {
        }

        public Set<ClientUserMapping> getClientUserMappings() {
            // Lazily creates the set, so the result is never null, even after decoding JSON that
            // has no such field. Callers change the returned set in place and then write the whole
            // object back.
            if (clientUserMappings == null) {
                clientUserMappings = new HashSet<>();
            }
            return clientUserMappings;
        }

        public void setClientUserMappings(Set<ClientUserMapping> clientUserMappings) {
            this.clientUserMappings = clientUserMappings;
        }

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        @Override
        public String getCacheKey() {
            return RESOURCE_PREFIX + resourceId;
        }

        @Override
        public String toJson() {
            return JsonUtil.encodeToString(this);
        }

        @Override
        public ISessionCacheable fromJson(String json) {
            // Decodes into getClass(), so a subclass gets back an instance of its own type.
            return (ISessionCacheable) JsonUtil.decodeFromString(json, getClass());
        }

        @Override
        public int getTimeoutSeconds() {
            // Returns -1 rather than a positive number of seconds. In this code an entry is
            // deleted only by removeMapping, once its set becomes empty.
            return -1;
        }
    }
}
