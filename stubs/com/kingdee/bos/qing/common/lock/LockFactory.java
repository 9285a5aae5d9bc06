/*
 * Stand-in for the analysis framework's locks: named locks, one per name in this JVM, which is the
 * whole of the stand-in's cluster.
 */
package com.kingdee.bos.qing.common.lock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class LockFactory {
    private static final Map<String, ILock> LOCKS = new ConcurrentHashMap<>();

    public static ILock createLock(String key) {
        return LOCKS.computeIfAbsent(key, k -> new ILock() {
            private final ReentrantLock lock = new ReentrantLock();

            @Override
            public void lock() {
                lock.lock();
            }

            @Override
            public boolean tryLock() {
                return lock.tryLock();
            }

            @Override
            public boolean tryLock(long timeout) throws InterruptedException {
                return lock.tryLock(timeout, TimeUnit.MILLISECONDS);
            }

            @Override
            public void unlock() {
                lock.unlock();
            }
        });
    }

    public static ILock createGlobalLock(String key) {
        return createLock(key);
    }
}
