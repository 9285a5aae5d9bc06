/*
 * Stand-in for the platform's distributed lock: one lock per name in this JVM, which is the whole
 * of the stand-in's cluster.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {
    private static final Map<String, DLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock = new ReentrantLock();

    public static DLock create(String name) {
        return LOCKS.computeIfAbsent(name, n -> new DLock());
    }

    public void lock() {
        lock.lock();
    }

    public boolean tryLock() {
        return lock.tryLock();
    }

    public boolean tryLock(long timeout) throws InterruptedException {
        return lock.tryLock(timeout, TimeUnit.MILLISECONDS);
    }

    public void unlock() {
        lock.unlock();
    }
}
