// Stand-in for the cloud SDK's Pinpoint analytics client: prints each recorded event (its type and
// attributes) and keeps it until it is submitted, and keeps the submitted ones (getSubmittedEvents());
// no cloud service is reached.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class AnalyticsClient {
    private final List<AnalyticsEvent> events = new ArrayList<>();
    private final List<AnalyticsEvent> submitted = new ArrayList<>();

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        System.out.println("AnalyticsClient: " + event.getEventType() + " " + new TreeMap<>(event.getAllAttributes()));
        events.add(event);
    }

    public synchronized List<AnalyticsEvent> getAllEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void submitEvents() {
        submitted.addAll(events);
        events.clear();
    }

    public synchronized List<AnalyticsEvent> getSubmittedEvents() {
        return new ArrayList<>(submitted);
    }
}
