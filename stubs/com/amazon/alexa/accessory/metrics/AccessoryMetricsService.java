// Stand-in for the accessory SDK's AccessoryMetricsService: where the SDK's own metrics are recorded; the app
// gives the implementation.
package com.amazon.alexa.accessory.metrics;

import java.util.Map;

public interface AccessoryMetricsService {
    void recordOccurrence(String eventName, String componentName, boolean eventOccurred, Map<String, Object> customEntries);

    void recordTime(String eventName, String componentName, long timeIntervalMs, Map<String, Object> customEntries);

    void recordCounter(String eventName, String componentName, double counter, Map<String, Object> customEntries);

    void recordCriticalEvent(String errorName, String errorTitle, String subComponent, Throwable throwable);
}
