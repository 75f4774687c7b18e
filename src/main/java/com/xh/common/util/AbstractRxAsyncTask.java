/*
 * Schedules subclass work on one static background thread and hands results to the main looper
 * through one static Handler.
 */
package com.xh.common.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A piece of background work: execute() runs call() on the app's worker thread (one thread, so
 * tasks run one after another), then onResult(result) on the main thread. A call() that throws is
 * logged and gets no onResult. Java, because its overriders disagree on nullability.
 */
public abstract class AbstractRxAsyncTask<T> {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AbstractRxAsyncTask");
        // A daemon thread, so queued tasks do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract T call();

    protected abstract void onResult(T result);

    public void execute() {
        EXECUTOR.execute(() -> {
            try {
                T result = call();
                // The result is captured in the lambda, so onResult receives exactly what this
                // call returned, even if later tasks have run since.
                MAIN.post(() -> onResult(result));
            } catch (RuntimeException e) {
                Log.e("AbstractRxAsyncTask", "call failed", e);
            }
        });
    }
}
