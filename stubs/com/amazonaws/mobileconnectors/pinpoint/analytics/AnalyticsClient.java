// Stand-in for the cloud SDK's analytics client: plain; recorded events wait until submitted, and submitting hands them
// to no service and clears them.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsClient {
    private final List<AnalyticsEvent> events = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        events.add(event);
    }

    public synchronized List<AnalyticsEvent> getAllEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void submitEvents() {
        events.clear();
    }
}
