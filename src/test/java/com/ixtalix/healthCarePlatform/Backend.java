package com.ixtalix.healthCarePlatform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Starts the stand-in backend for a test and lets the main looper run until the app has its answer. */
public final class Backend {

    private Backend() {
    }

    public static void start() throws Exception {
        backend.Server.start();
    }

    public static void stop() {
        backend.Server.stop();
    }

    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the backend");
    }
}
