// Stand-in for the Minerva client's record outcomes that its callback reports.
package com.amazon.minerva.client.thirdparty.api.callback;

public enum MetricRecordStatus {
    THROTTLED,
    INVALID_METRIC_EVENT,
    SAMPLED
}
