package com.welvelix.common;

/**
 * Runs work later, off the caller's stack, on the main thread: its callers show and dismiss the
 * lock overlay, whose views need the main looper.
 */
public final class AsyncUtils {

    private AsyncUtils() {
    }

    /**
     * Returns at once. The runnable runs on a later main-looper pass, even when this is called
     * from the main thread.
     */
    public static void executeAsync(Runnable runnable) {
        SharedHandler.handler.post(runnable);
    }
}
