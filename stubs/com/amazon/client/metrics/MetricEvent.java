// Stand-in for the client metrics library's first-party metric event; it has the third-party event's members.
package com.amazon.client.metrics;

public interface MetricEvent extends com.amazon.client.metrics.thirdparty.MetricEvent {
}
