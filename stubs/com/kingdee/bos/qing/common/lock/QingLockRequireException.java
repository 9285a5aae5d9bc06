/*
 * Stand-in for the analysis framework's failure to take a lock.
 */
package com.kingdee.bos.qing.common.lock;

public class QingLockRequireException extends Exception {

    public QingLockRequireException(String message, Throwable cause) {
        super(message, cause);
    }
}
