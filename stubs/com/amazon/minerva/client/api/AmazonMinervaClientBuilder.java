// Stand-in for the first-party Minerva client builder: builds a client that keeps the events it records.
package com.amazon.minerva.client.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AmazonMinervaClientBuilder {
    private String region;

    private AmazonMinervaClientBuilder() {
    }

    public static AmazonMinervaClientBuilder standard(Context context) {
        return new AmazonMinervaClientBuilder();
    }

    public AmazonMinervaClientBuilder withRegion(String region) {
        this.region = region;
        return this;
    }

    public AmazonMinerva build() {
        return new RecordingClient();
    }

    /** Keeps each event with a group and schema id, in order; see {@link #getRecordedEvents()}. */
    public final class RecordingClient implements AmazonMinerva {
        private final List<MetricEvent> recorded = new ArrayList<>();

        @Override
        public synchronized void record(MetricEvent metricEvent) {
            if (metricEvent.getMetricGroupId() != null && metricEvent.getSchemaId() != null) {
                recorded.add(metricEvent);
            }
        }

        public synchronized List<MetricEvent> getRecordedEvents() {
            return new ArrayList<>(recorded);
        }
    }
}
