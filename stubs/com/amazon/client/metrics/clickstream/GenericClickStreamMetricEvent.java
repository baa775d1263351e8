// Stand-in for the client metrics library's first-party clickstream event: a metric event of its own type.
package com.amazon.client.metrics.clickstream;

import com.amazon.client.metrics.MetricEvent;

public interface GenericClickStreamMetricEvent extends MetricEvent {
}
