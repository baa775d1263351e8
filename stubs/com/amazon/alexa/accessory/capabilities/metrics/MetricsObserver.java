// Stand-in for the accessory SDK's MetricsObserver: given the metrics that a device reports.
package com.amazon.alexa.accessory.capabilities.metrics;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.protocol.Metrics;
import java.util.List;

public interface MetricsObserver {
    void onMetricsAvailable(AccessorySession session, List<AccessoryMetric> namedMetrics,
            List<Metrics.MetricsEvent> unnamedMetrics);
}
