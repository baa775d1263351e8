/*
 * Measures one elapsed interval with System.nanoTime and adds it, in milliseconds, as a timer on
 * the event it was given. start sets the start mark and markEnd can fix an end mark. stop computes
 * the duration, resets both marks and adds the timer. finish stops and then cancels the timer.
 * stop returns -1.0 and records nothing if the name is empty, the timer was cancelled, or start
 * has not been called since the last stop.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.identity.auth.device.utils.LogUtils;

public class FireOsMetricsTimer extends MetricsTimer
{
    private String timerName;

    private final MetricEvent metricEvent;
    /**
     * A value of -1 means the mark is unset.
     */
    private long startNanos = -1;
    private long stopNanos = -1;
    private boolean discarded = false;

    FireOsMetricsTimer(final MetricEvent incomingMetricEvent, final String timerName)
    {
        this.metricEvent = incomingMetricEvent;
        this.timerName = timerName;
    }

    @Override
    public void start()
    {
        startNanos = System.nanoTime();
    }

    @Override
    public double stop()
    {
        if (TextUtils.isEmpty(this.timerName))
        {
            LogUtils.logDebug("FireOSPlatformDCPMetricsTimer");
            return -1.0;
        }

        if (discarded)
        {
            LogUtils.logDebug("FireOSPlatformDCPMetricsTimer");
            return -1.0;
        }

        if (startNanos < 0)
        {
            LogUtils.logDebug("FireOSPlatformDCPMetricsTimer");
            return -1.0;
        }

        // A set end mark is used in place of the current time. For example, start at 1,000,000 ns
        // and markEnd at 3,500,000 ns gives 2,500,000 ns, or 2.5 ms.
        long duration = stopNanos > 0?(stopNanos - startNanos):(System.nanoTime() - startNanos);
        //reset nanos
        startNanos = -1;
        // After this reset, a second stop without a new start returns -1.0.
        stopNanos = -1;
        metricEvent.addTimer(this.timerName,(duration / 1000000.0));
        return (duration / 1000000.0);
    }

    @Override
    public void cancel()
    {
        discarded = true;
    }

    @Override
    public double finish()
    {
        double time = this.stop();
        // Once cancelled, every later stop returns -1.0, even after a new start.
        this.cancel();

        return time;
    }

    @Override
    public void setEventName(final String timerName)
    {
        this.timerName = timerName;
    }

    @Override
    public void markEnd()
    {
        this.stopNanos = System.nanoTime();
    }
}
