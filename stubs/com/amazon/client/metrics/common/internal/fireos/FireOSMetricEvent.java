// Stand-in for the client metrics library's Fire OS event: passes each value on to the first-party event it wraps.
package com.amazon.client.metrics.common.internal.fireos;

import com.amazon.client.metrics.common.internal.android.AndroidMetricEvent;

public class FireOSMetricEvent extends AndroidMetricEvent {
    public FireOSMetricEvent(com.amazon.client.metrics.MetricEvent delegate) {
        super(delegate);
    }
}
