/*
 * Runs background tasks on one process-wide cached thread pool that is never shut down. A task
 * given to execute starts at once on an idle thread or a new one, so tasks are never queued.
 */
package com.talririo.smartcall.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for background work; threads are created on demand and reused while idle.
 */
public class ThreadPoolUtils {

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
