// Stand-in for the Minerva client: records metric events.
package com.amazon.minerva.client.thirdparty.api;

public interface AmazonMinerva {
    void record(MetricEvent metricEvent);
}
