/*
 * Times an interval with System.nanoTime and writes it, in milliseconds, as a named timer on a
 * shared thirdparty MetricEvent. Calls go start, optionally markEnd to freeze the end point, then
 * stop or finish. stop records the timer and resets it, while finish also discards it so that
 * later stops fail. Failures return -1.0 instead of throwing.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import com.amazon.client.metrics.thirdparty.MetricEvent;
import com.amazon.identity.auth.device.utils.AppUtils;

class ThirdPartyMetricTimer extends MetricsTimer
{
    private long startNanos;
    private long stopNanos;
    /**
     * Set by cancel and never cleared, so a cancelled timer cannot record again.
     */
    private boolean discarded;
    private final MetricEvent mMetricEvent;
    private String timerName;

    ThirdPartyMetricTimer(final MetricEvent metricEvent, final String timerName)
    {
        this.startNanos = -1L;
        this.stopNanos = -1L;
        this.discarded = false;
        this.mMetricEvent = metricEvent;
        this.timerName = timerName;
    }
    
    @Override
    public void start() {
        this.startNanos = System.nanoTime();
    }
    
    @Override
    public double stop() {
        long elapsedNanos = 0L;
        if (TextUtils.isEmpty(this.timerName)) {
            AppUtils.logTag("ThirdPartyPlatformDCPMetricsTimer");
            return -1.0;
        }
        if (this.discarded) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Timer already discarded : ");
            sb.append(this.timerName);
            AppUtils.logTag("ThirdPartyPlatformDCPMetricsTimer");
            return -1.0;
        }
        if (this.startNanos < 0L) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("Timer not started : ");
            sb2.append(this.timerName);
            AppUtils.logTag("ThirdPartyPlatformDCPMetricsTimer");
            return -1.0;
        }
        final long stopNanos = this.stopNanos;
        // A markEnd after start fixes the end; without it the current time is used, so the
        // interval runs up to this call.
        if (stopNanos > 0L) {
            elapsedNanos = stopNanos - this.startNanos;
        }
        else {
            elapsedNanos = System.nanoTime() - this.startNanos;
        }
        // After this reset, a second stop without a new start returns -1.0 rather than recording
        // twice.
        this.startNanos = -1L;
        this.stopNanos = -1L;
        // Converts nanoseconds to milliseconds, e.g. 2,500,000 ns gives 2.5.
        final double n = elapsedNanos / 1000000.0;
        this.mMetricEvent.addTimer(this.timerName, n);
        return n;
    }
    
    @Override
    public void cancel() {
        this.discarded = true;
    }
    
    @Override
    public double finish() {
        // The stop result, or -1.0 on failure, is returned even though the timer is discarded
        // afterwards.
        final double stopAndRecord = this.stop();
        this.cancel();
        return stopAndRecord;
    }
    
    @Override
    public void setEventName(final String timerName) {
        this.timerName = timerName;
    }
    
    @Override
    public void markEnd() {
        this.stopNanos = System.nanoTime();
    }
}
