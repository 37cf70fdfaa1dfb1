/*
 * Process-wide singleton with one worker thread, which runs background jobs one at a time, and a
 * Handler on the main looper for UI work.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread, so tasks run in the order they were given, plus the main looper.
 */
public class ThreadHelper {

    private static final ThreadHelper instance = new ThreadHelper();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadHelper getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        // An exception thrown by a job escapes to the worker thread's uncaught-exception handler.
        worker.execute(runnable);
    }

    public void submit(Runnable runnable) {
        // The Future is dropped, so an exception from the job stays inside it and is never
        // reported.
        worker.submit(runnable);
    }

    public void runOnWorkerThread(Runnable runnable) {
        worker.execute(runnable);
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posts, even when called on the main thread, unlike runOnUiThread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
