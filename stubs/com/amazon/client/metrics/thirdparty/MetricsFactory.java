// Stand-in for the client metrics library's factory: creates metric events and records them.
package com.amazon.client.metrics.thirdparty;

public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent metricEvent);
}
