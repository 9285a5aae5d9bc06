/*
 * Adapts the platform's distributed DLock to Qing's ILock interface. Lock names are scoped by
 * account and by the "qing" application. Any failure while acquiring is rethrown as
 * QingLockRequireException.
 */
package kd.bos.mservice.qingshared.common.lock;

import com.kingdee.bos.qing.common.lock.ILock;
import com.kingdee.bos.qing.common.lock.QingLockRequireException;

import kd.bos.context.RequestContext;
import kd.bos.dlock.DLock;

public class CosmicLock implements ILock {

    private DLock dLock;
    private static final String APP_NAME = "qing";

    public CosmicLock(String lockKey, RequestContext requestContext) {
        // Name format is lockKey-account-qing; for example, key "report" with account "100" gives
        // "report-100-qing", and with no context it gives "report-qingGlobalLock-qing".
        String accountKey = (null == requestContext) ? "qingGlobalLock" : requestContext.getAccountId();
        String innerLock = new StringBuilder().append(lockKey).append("-").append(accountKey).append("-").append(APP_NAME).toString();
        dLock = DLock.create(innerLock);
    }

    @Override
    public void lock() throws QingLockRequireException, InterruptedException {
        try {
            // Every Throwable from DLock, including errors, is wrapped as
            // QingLockRequireException, so acquire failures take one checked path.
            dLock.lock();
        } catch (Throwable e) {
            throw new QingLockRequireException("lock failed", e);
        }
    }

    @Override
    public boolean tryLock(long timeout) throws InterruptedException, QingLockRequireException {
        try {
            return dLock.tryLock(timeout);
        } catch (Throwable e) {
            throw new QingLockRequireException("lock failed", e);
        }
    }

    @Override
    public boolean tryLock() throws QingLockRequireException, InterruptedException {
        try {
            return dLock.tryLock();
        } catch (Throwable e) {
            throw new QingLockRequireException("lock failed", e);
        }
    }

    @Override
    public void unlock() {
        // Release is passed through unwrapped, so any exception from DLock reaches the caller as
        // thrown.
        dLock.unlock();
    }


}
