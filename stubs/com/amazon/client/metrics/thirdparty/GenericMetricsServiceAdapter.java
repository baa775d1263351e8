// Stand-in for the client metrics library's metrics service: the recorder that keeps every recorded event,
// in order, so that it can be read back.
package com.amazon.client.metrics.thirdparty;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GenericMetricsServiceAdapter {
    private static GenericMetricsServiceAdapter instance;

    private final List<MetricEvent> recorded = new ArrayList<>();

    /** One recorder a process; the context only names the app that records. */
    public static synchronized GenericMetricsServiceAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new GenericMetricsServiceAdapter();
        }
        return instance;
    }

    public synchronized void record(MetricEvent metricEvent) {
        recorded.add(metricEvent);
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<MetricEvent> getRecordedEvents() {
        return new ArrayList<>(recorded);
    }
}
