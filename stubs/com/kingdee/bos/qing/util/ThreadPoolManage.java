/*
 * Stand-in for the analysis framework's thread pools: one daemon scheduler.
 */
package com.kingdee.bos.qing.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManage {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "qing-schedule");
        thread.setDaemon(true);
        return thread;
    });

    public static void scheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
        SCHEDULER.scheduleWithFixedDelay(task, initialDelay, delay, unit);
    }
}
