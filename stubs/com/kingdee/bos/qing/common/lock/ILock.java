/*
 * Stand-in for the analysis framework's lock.
 */
package com.kingdee.bos.qing.common.lock;

public interface ILock {

    void lock() throws QingLockRequireException, InterruptedException;

    boolean tryLock() throws QingLockRequireException, InterruptedException;

    boolean tryLock(long timeout) throws QingLockRequireException, InterruptedException;

    void unlock();
}
