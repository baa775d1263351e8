// Stand-in for the client metrics library's platform-neutral clickstream event: a metric event of its own type.
package com.amazon.client.metrics.common.clickstream;

import com.amazon.client.metrics.common.MetricEvent;

public interface GenericClickStreamMetricEvent extends MetricEvent {
}
