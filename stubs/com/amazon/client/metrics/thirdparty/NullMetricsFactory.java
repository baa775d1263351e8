// Stand-in for the client metrics library's null factory: makes null events and records nothing.
package com.amazon.client.metrics.thirdparty;

public class NullMetricsFactory implements MetricsFactory {
    @Override
    public MetricEvent createMetricEvent(String program, String source) {
        return new NullMetricEvent(program, source);
    }

    @Override
    public void record(MetricEvent metricEvent) {
        // A null factory drops what it is given.
    }
}
