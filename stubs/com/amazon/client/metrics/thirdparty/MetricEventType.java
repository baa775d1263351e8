// Stand-in for the client metrics library's event type; the stand-in makes plain events only.
package com.amazon.client.metrics.thirdparty;

public enum MetricEventType {
    DEFAULT
}
