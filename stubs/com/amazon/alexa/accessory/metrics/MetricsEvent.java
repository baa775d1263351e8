// Stand-in for the accessory SDK's MetricsEvent: one named event of the SDK's metrics, with its counters, timers and
// strings.
package com.amazon.alexa.accessory.metrics;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public final class MetricsEvent {
    private final String eventName;
    private final Date eventDate;
    private final Map<String, Double> counterEntries;
    private final Map<String, Long> timerEntries;
    private final Map<String, String> stringEntries;

    public MetricsEvent(String eventName, Date eventDate, Map<String, Double> counterEntries,
            Map<String, Long> timerEntries, Map<String, String> stringEntries) {
        this.eventName = eventName;
        this.eventDate = eventDate;
        this.counterEntries = Collections.unmodifiableMap(counterEntries);
        this.timerEntries = Collections.unmodifiableMap(timerEntries);
        this.stringEntries = Collections.unmodifiableMap(stringEntries);
    }

    public String getEventName() {
        return eventName;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public Map<String, Double> getCounterEntries() {
        return counterEntries;
    }

    public Map<String, Long> getTimerEntries() {
        return timerEntries;
    }

    public Map<String, String> getStringEntries() {
        return stringEntries;
    }

    @Override
    public String toString() {
        return "MetricsEvent{" + eventName + ", counters=" + counterEntries + ", timers=" + timerEntries
                + ", strings=" + stringEntries + "}";
    }
}
