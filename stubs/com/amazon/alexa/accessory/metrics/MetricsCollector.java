// Stand-in for the accessory SDK's MetricsCollector: takes the SDK's metrics events; the app gives the implementation.
package com.amazon.alexa.accessory.metrics;

public interface MetricsCollector {
    void recordEvent(MetricsEvent metricsEvent);
}
