// Stand-in for the client metrics library's platform-neutral null factory: its events drop their values and
// nothing is recorded.
package com.amazon.client.metrics.common;

import com.amazon.client.metrics.common.internal.android.AndroidMetricEvent;
import com.amazon.client.metrics.thirdparty.NullMetricEvent;

public class NullMetricsFactory implements MetricsFactory {
    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new AndroidMetricEvent(new NullMetricEvent(program, source));
    }

    @Override
    public void record(MetricEvent metricEvent) {
        // A null factory drops what it is given.
    }

    @Override
    public void record(MetricEvent metricEvent, Priority priority, Channel channel) {
        // A null factory drops what it is given.
    }
}
