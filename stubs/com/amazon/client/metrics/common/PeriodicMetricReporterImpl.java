// Stand-in for the client metrics library's periodic reporter: at each period, records every tracked event
// that holds values and starts it afresh.
package com.amazon.client.metrics.common;

import com.amazon.client.metrics.common.internal.android.AndroidMetricEvent;
import com.amazon.client.metrics.thirdparty.BasicMetricEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PeriodicMetricReporterImpl implements PeriodicMetricReporter {
    private final MetricsFactory metricsFactory;
    private final String program;
    private final String source;
    private final List<MetricEvent> tracked = new ArrayList<>();
    private ScheduledExecutorService scheduler;

    public PeriodicMetricReporterImpl(MetricsFactory metricsFactory, String program, String source) {
        this.metricsFactory = metricsFactory;
        this.program = program;
        this.source = source;
    }

    @Override
    public synchronized MetricEvent createTrackedMetricEvent(String program, String source) {
        MetricEvent event = metricsFactory.createMetricEvent(program, source);
        tracked.add(event);
        return event;
    }

    @Override
    public synchronized void startRecordingPeriodically(long period, TimeUnit unit) {
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "PeriodicMetricReporter " + program + ":" + source);
            thread.setDaemon(true);
            return thread;
        });
        scheduler.scheduleAtFixedRate(this::recordTracked, period, period, unit);
    }

    private synchronized void recordTracked() {
        for (MetricEvent event : tracked) {
            com.amazon.client.metrics.thirdparty.MetricEvent values =
                    ((AndroidMetricEvent) event).getDelegateMetricEvent();
            if (!values.hasDataPoints()) {
                continue;
            }
            BasicMetricEvent snapshot = new BasicMetricEvent(values.getProgram(), values.getSource());
            Map<String, String> saved = new HashMap<>();
            values.saveToMap(saved);
            snapshot.restoreFromMap(saved);
            values.clear();
            metricsFactory.record(new AndroidMetricEvent(snapshot));
        }
    }
}
