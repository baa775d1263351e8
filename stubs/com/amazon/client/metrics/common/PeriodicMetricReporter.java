// Stand-in for the client metrics library's periodic reporter: events it tracks are recorded on a schedule.
package com.amazon.client.metrics.common;

import java.util.concurrent.TimeUnit;

public interface PeriodicMetricReporter {
    MetricEvent createTrackedMetricEvent(String program, String source);

    void startRecordingPeriodically(long period, TimeUnit unit);
}
