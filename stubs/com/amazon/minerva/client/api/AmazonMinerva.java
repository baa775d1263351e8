// Stand-in for the first-party Minerva client: records metric events.
package com.amazon.minerva.client.api;

public interface AmazonMinerva {
    void record(MetricEvent metricEvent);
}
