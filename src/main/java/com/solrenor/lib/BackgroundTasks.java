/*
 * One shared instance pairs a main-looper Handler for UI work with a cached thread pool for
 * background work.
 */
package com.solrenor.lib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main-thread posts and background work for the IM code.
 */
public class BackgroundTasks {

    private static final BackgroundTasks INSTANCE = new BackgroundTasks();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static BackgroundTasks getInstance() {
        return INSTANCE;
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously; otherwise it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // Returns the Handler's result, which is false if the main looper is quitting.
        return handler.postDelayed(runnable, delayMillis);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
