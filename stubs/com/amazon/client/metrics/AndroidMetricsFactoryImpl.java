// Stand-in for the client metrics library's first-party Android factory: events that keep their values,
// recorded through the third-party factory into the recorder that keeps them.
package com.amazon.client.metrics;

import android.content.Context;

import com.amazon.client.metrics.thirdparty.BasicMetricEvent;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static AndroidMetricsFactoryImpl instance;

    private final com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl delegate;

    private AndroidMetricsFactoryImpl(Context context) {
        delegate = com.amazon.client.metrics.thirdparty.AndroidMetricsFactoryImpl.getInstance(context);
    }

    public static synchronized AndroidMetricsFactoryImpl getInstance(Context context) {
        if (instance == null) {
            instance = new AndroidMetricsFactoryImpl(context);
        }
        return instance;
    }

    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new BasicMetricEvent(program, source);
    }

    /** The stand-in's events are synchronized, so a concurrent event is a plain one. */
    @Override
    public MetricEvent createConcurrentMetricEvent(String program, String source) {
        return createMetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent metricEvent) {
        delegate.record(metricEvent);
    }
}
