// Stand-in for the weblab client's metric executor: one background thread that records metrics in order.
package com.amazon.weblab.mobile.metrics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MobileWeblabMetricExecutor {
    private static final MobileWeblabMetricExecutor INSTANCE = new MobileWeblabMetricExecutor();

    private final ExecutorService executorService = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MobileWeblabMetricExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private MobileWeblabMetricExecutor() {
    }

    public static MobileWeblabMetricExecutor getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
