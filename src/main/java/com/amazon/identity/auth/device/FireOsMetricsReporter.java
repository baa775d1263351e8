/*
 * Reports metrics through the platform metrics factory in two ways. One long-lived concurrent
 * event collects counters and timers until flush records and clears it. recordCounters and
 * recordTimer instead build, fill and record a fresh event on each call. The constructor records a
 * single support counter on the shared event right away and then clears it.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

public class FireOsMetricsReporter implements MetricsReporter
{
    private final MetricEvent metricEvent;
    private final MetricsFactory metricsFactory;

    FireOsMetricsReporter(final Context context, final String sourceName, final String realm)
    {
        this.metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        // This shared event is the one that countEvent, flush and every timer from createTimer
        // write to.
        this.metricEvent = this.metricsFactory.createConcurrentMetricEvent(sourceName, realm);
        // Store information that FireOS AndroidMetrics are used here with custom counter
        this.metricEvent.addCounter("MAPAPP_DCMFireOS_SUPPORTED", 1);
        this.metricsFactory.record(this.metricEvent);
        // Clearing here stops the support counter from being recorded a second time at the next
        // flush.
        this.metricEvent.clear();
    }

    @Override
    public void recordCounters(final String sourceName, final String realm,
                               final String... argCounters)
    {
        final MetricEvent event = this.createEvent(sourceName, realm);
        for (final String counter : argCounters)
        {
            // A name that appears twice in argCounters is incremented twice on the same event.
            event.incrementCounter(counter, 1);
        }
        this.metricsFactory.record(event);
    }

    @Override
    public void recordTimer(final String sourceName, final String realm, final long nanos)
    {
        final MetricEvent event = this.createEvent(sourceName, realm);
        // The timer is named after the realm and takes the raw nanosecond value, whereas
        // FireOsMetricsTimer records milliseconds.
        event.addTimer(realm, nanos);
        this.metricsFactory.record(event);
    }

    private MetricEvent createEvent(final String sourceName, final String realm)
    {
        return this.metricsFactory.createMetricEvent(sourceName, realm);
    }

    @Override
    public void countEvent(final String counterName, final String... argSuffixes)
    {
        // The base counter is always added, and each suffix adds one more counter:
        // countEvent("Login", "ok") adds Login and Login:ok. None of these is recorded until
        // flush.
        this.metricEvent.addCounter(counterName, 1);
        if (argSuffixes != null)
        {
            for (final String suffix : argSuffixes)
            {
                this.metricEvent.addCounter(counterName + ":" + suffix, 1);
            }
        }
    }

    @Override
    public MetricsTimer createTimer(final String name)
    {
        // The timer writes into the shared event, so its value only goes out on the next flush.
        return new FireOsMetricsTimer(this.metricEvent, name);
    }

    @Override
    public void flush()
    {
        this.metricsFactory.record(this.metricEvent);
        // Clearing after recording means each counter or timer is sent once only.
        this.metricEvent.clear();
    }
}
