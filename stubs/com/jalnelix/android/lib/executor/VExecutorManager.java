/* Replacement for the app's executor library: its computation executor, on one worker thread. */
package com.jalnelix.android.lib.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum VExecutorManager {
    INSTANCE;

    private final ExecutorService computation = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "computation");
        thread.setDaemon(true);
        return thread;
    });

    public ExecutorService computation() {
        return computation;
    }
}
