// Stand-in for the client metrics library's clickstream event: a metric event of its own type.
package com.amazon.client.metrics.thirdparty.clickstream;

import com.amazon.client.metrics.thirdparty.MetricEvent;

public interface GenericClickStreamMetricEvent extends MetricEvent {
}
