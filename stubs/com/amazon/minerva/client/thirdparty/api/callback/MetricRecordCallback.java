// Stand-in for the Minerva client's record callback: told when an event is not recorded, and why.
package com.amazon.minerva.client.thirdparty.api.callback;

import com.amazon.minerva.client.thirdparty.api.MetricEvent;

public interface MetricRecordCallback {
    void onError(MetricRecordStatus status, MetricEvent metricEvent);
}
