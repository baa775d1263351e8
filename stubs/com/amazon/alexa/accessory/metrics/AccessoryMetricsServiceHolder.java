// Stand-in for the accessory SDK's AccessoryMetricsServiceHolder: the one AccessoryMetricsService the SDK records
// into; until the app sets one, what is recorded goes to the SDK's log.
package com.amazon.alexa.accessory.metrics;

import com.amazon.alexa.accessory.internal.util.Logger;
import java.util.Map;

public final class AccessoryMetricsServiceHolder {
    private static final AccessoryMetricsService LOGGING_SERVICE = new AccessoryMetricsService() {
        @Override
        public void recordOccurrence(String eventName, String componentName, boolean eventOccurred,
                Map<String, Object> customEntries) {
            Logger.d("%s %s occurred: %b", componentName, eventName, eventOccurred);
        }

        @Override
        public void recordTime(String eventName, String componentName, long timeIntervalMs,
                Map<String, Object> customEntries) {
            Logger.d("%s %s time: %d ms", componentName, eventName, timeIntervalMs);
        }

        @Override
        public void recordCounter(String eventName, String componentName, double counter,
                Map<String, Object> customEntries) {
            Logger.d("%s %s counter: %f", componentName, eventName, counter);
        }

        @Override
        public void recordCriticalEvent(String errorName, String errorTitle, String subComponent, Throwable throwable) {
            Logger.e("%s %s: %s", throwable, subComponent, errorName, errorTitle);
        }
    };

    private static final AccessoryMetricsServiceHolder INSTANCE = new AccessoryMetricsServiceHolder();

    private volatile AccessoryMetricsService service = LOGGING_SERVICE;

    private AccessoryMetricsServiceHolder() {
    }

    public static AccessoryMetricsServiceHolder getInstance() {
        return INSTANCE;
    }

    public AccessoryMetricsService get() {
        return service;
    }

    public void set(AccessoryMetricsService service) {
        this.service = service != null ? service : LOGGING_SERVICE;
    }
}
