// Stand-in for the Minerva client with a record callback.
package com.amazon.minerva.client.thirdparty.api;

import com.amazon.minerva.client.thirdparty.api.callback.MetricRecordCallback;

public interface AmazonMinervaV2 {
    void record(MetricEvent metricEvent, MetricRecordCallback callback);
}
