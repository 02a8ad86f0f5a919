package com.welvelix.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the calling thread on a shared pool.
 */
public final class AsyncUtils {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private AsyncUtils() {
    }

    public static void executeAsync(Runnable runnable) {
        executor.execute(runnable);
    }
}
