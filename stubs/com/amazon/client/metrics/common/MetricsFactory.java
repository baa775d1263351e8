// Stand-in for the client metrics library's platform-neutral factory: creates events and records them.
package com.amazon.client.metrics.common;

public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent metricEvent);

    void record(MetricEvent metricEvent, Priority priority, Channel channel);
}
