// Stand-in for the accessory SDK's MetricsUtils: a metric name for an error, its prefix and the error's class name.
package com.amazon.alexa.accessory.internal.util;

public final class MetricsUtils {
    private MetricsUtils() {
    }

    public static String createMetricNameFromThrowable(String prefix, Throwable throwable) {
        return prefix + throwable.getClass().getSimpleName();
    }
}
