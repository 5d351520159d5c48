package com.bratevel.health.ble;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One worker thread, so GATT follow-ups run in the order they were handed in.
 */
public final class BackgroundExecutor {
    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
