// Stand-in for the client metrics library's platform-neutral Android factory: wraps the third-party factory,
// so recorded events reach the recorder that keeps them.
package com.amazon.client.metrics.common;

import android.content.Context;

import com.amazon.client.metrics.common.internal.android.AndroidMetricEvent;

public class AndroidMetricsFactoryImpl implements MetricsFactory {
    private static AndroidMetricsFactoryImpl instance;

    private final com.amazon.client.metrics.thirdparty.MetricsFactory delegate;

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
        return new AndroidMetricEvent(delegate.createMetricEvent(program, source));
    }

    @Override
    public void record(MetricEvent metricEvent) {
        delegate.record(((AndroidMetricEvent) metricEvent).getDelegateMetricEvent());
    }

    /** A non-anonymous record is not anonymous; the stand-in has one queue, so the priority orders nothing. */
    @Override
    public void record(MetricEvent metricEvent, Priority priority, Channel channel) {
        com.amazon.client.metrics.thirdparty.MetricEvent event =
                ((AndroidMetricEvent) metricEvent).getDelegateMetricEvent();
        event.setAnonymous(channel != Channel.NON_ANONYMOUS);
        delegate.record(event);
    }
}
