// Stand-in for the client metrics library's Android event: passes each value on to the third-party event it wraps.
package com.amazon.client.metrics.common.internal.android;

import com.amazon.client.metrics.common.MetricEvent;

public class AndroidMetricEvent implements MetricEvent {
    private final com.amazon.client.metrics.thirdparty.MetricEvent delegate;

    public AndroidMetricEvent(com.amazon.client.metrics.thirdparty.MetricEvent delegate) {
        this.delegate = delegate;
    }

    public com.amazon.client.metrics.thirdparty.MetricEvent getDelegateMetricEvent() {
        return delegate;
    }

    @Override
    public void addCounter(String name, double value) {
        delegate.addCounter(name, value);
    }

    @Override
    public void incrementCounter(String name, double value) {
        delegate.incrementCounter(name, value);
    }

    @Override
    public void addTimer(String name, double value) {
        delegate.addTimer(name, value);
    }

    @Override
    public void addString(String name, String value) {
        delegate.addString(name, value);
    }
}
