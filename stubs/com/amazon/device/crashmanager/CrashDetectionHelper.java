// Stand-in for the crash manager library's crash detection: no crash service is reached; an
// uncaught exception is logged with the details of the registered collectors, then handed to the
// handler that was installed before.
package com.amazon.device.crashmanager;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.common.MetricsFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashDetectionHelper {
    private static final String TAG = "CrashDetectionHelper";
    private static volatile CrashDetectionHelper instance;

    private final String deviceType;
    private final String deviceSerialNumber;
    private final List<CrashDetailsCollectable> collectors = new CopyOnWriteArrayList<>();

    private CrashDetectionHelper(String deviceType, String deviceSerialNumber) {
        this.deviceType = deviceType;
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public static synchronized CrashDetectionHelper setUpCrashDetection(
            String deviceType, String deviceSerialNumber, MetricsFactory metricsFactory, Context context) {
        if (instance == null) {
            final CrashDetectionHelper helper = new CrashDetectionHelper(deviceType, deviceSerialNumber);
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
                Log.e(TAG, "Crash on " + helper.deviceType + "/" + helper.deviceSerialNumber
                        + " " + helper.collectDetails(throwable), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            });
            instance = helper;
        }
        return instance;
    }

    /** Native crashes cannot be detected on the JVM; nothing is installed for them. */
    public static void enableNDKCrashDetection(Context context) {
    }

    public static CrashDetectionHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("setUpCrashDetection has not been called");
        }
        return instance;
    }

    public void appendCrashDetailsCollector(CrashDetailsCollectable collector) {
        collectors.add(collector);
    }

    Map<String, String> collectDetails(Throwable throwable) {
        Map<String, String> details = new java.util.HashMap<>();
        for (CrashDetailsCollectable collector : collectors) {
            details.putAll(collector.collect(throwable));
        }
        return details;
    }
}
