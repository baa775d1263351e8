// Stand-in for the client metrics library's metric event: keeps the counters, timers and strings it is given.
package com.amazon.client.metrics.thirdparty;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BasicMetricEvent implements com.amazon.client.metrics.MetricEvent {
    private static final String PROGRAM_KEY = "Program";
    private static final String SOURCE_KEY = "Source";

    private final String program;
    private final String source;
    // Counters and timers keep a sum and a sample count each; strings keep their latest value.
    private final Map<String, double[]> counters = new LinkedHashMap<>();
    private final Map<String, double[]> timers = new LinkedHashMap<>();
    private final Map<String, String> strings = new LinkedHashMap<>();
    private final Map<String, Long> runningTimers = new HashMap<>();
    private boolean anonymous;
    private String nonAnonymousCustomerId;
    private String nonAnonymousSessionId;
    private String clickstreamUserAgent;

    public BasicMetricEvent(String program, String source) {
        this.program = program;
        this.source = source;
    }

    @Override
    public String getProgram() {
        return program;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public MetricEventType getMetricEventType() {
        return MetricEventType.DEFAULT;
    }

    @Override
    public synchronized void addCounter(String counter, double value) {
        add(counters, counter, value, 1);
    }

    @Override
    public synchronized void incrementCounter(String name, double value) {
        double[] entry = counters.get(name);
        if (entry == null) {
            counters.put(name, new double[] {value, 1});
        } else {
            entry[0] += value;
        }
    }

    @Override
    public synchronized void removeCounter(String counter) {
        counters.remove(counter);
    }

    @Override
    public synchronized void addTimer(String timer, double value) {
        add(timers, timer, value, 1);
    }

    @Override
    public synchronized void addTimer(String timer, double value, int samples) {
        add(timers, timer, value, samples);
    }

    @Override
    public synchronized void startTimer(String timer) {
        runningTimers.put(timer, SystemClock.elapsedRealtimeNanos());
    }

    @Override
    public synchronized void stopTimer(String timer) {
        Long start = runningTimers.remove(timer);
        if (start != null) {
            add(timers, timer, (SystemClock.elapsedRealtimeNanos() - start) / 1_000_000.0, 1);
        }
    }

    @Override
    public synchronized void removeTimer(String timer) {
        timers.remove(timer);
        runningTimers.remove(timer);
    }

    @Override
    public synchronized void addString(String name, String value) {
        strings.put(name, value);
    }

    @Override
    public synchronized void appendString(String name, String value) {
        String current = strings.get(name);
        strings.put(name, current == null ? value : current + "," + value);
    }

    @Override
    public synchronized void removeString(String name) {
        strings.remove(name);
    }

    @Override
    public synchronized void addDataPoint(DataPoint dataPoint) throws MetricsException {
        if (dataPoint == null || dataPoint.getName() == null || dataPoint.getType() == null) {
            throw new MetricsException("Data point needs a name and a type: " + dataPoint);
        }
        if (dataPoint.getType() == DataPointType.DV) {
            strings.put(dataPoint.getName(), dataPoint.getValue());
            return;
        }
        double value;
        try {
            value = Double.parseDouble(dataPoint.getValue());
        } catch (NumberFormatException | NullPointerException e) {
            throw new MetricsException("Data point value is not a number: " + dataPoint);
        }
        add(dataPoint.getType() == DataPointType.TI ? timers : counters, dataPoint.getName(), value,
                dataPoint.getSamples());
    }

    @Override
    public synchronized void addDataPoints(List<DataPoint> data) throws MetricsException {
        for (DataPoint dataPoint : data) {
            addDataPoint(dataPoint);
        }
    }

    @Override
    public synchronized List<DataPoint> getAsDataPoints() {
        List<DataPoint> dataPoints = new ArrayList<>();
        for (Map.Entry<String, double[]> entry : counters.entrySet()) {
            dataPoints.add(new DataPoint(entry.getKey(), Double.toString(entry.getValue()[0]),
                    (int) entry.getValue()[1], DataPointType.CT));
        }
        for (Map.Entry<String, double[]> entry : timers.entrySet()) {
            dataPoints.add(new DataPoint(entry.getKey(), Double.toString(entry.getValue()[0]),
                    (int) entry.getValue()[1], DataPointType.TI));
        }
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            dataPoints.add(new DataPoint(entry.getKey(), entry.getValue(), 1, DataPointType.DV));
        }
        return dataPoints;
    }

    @Override
    public synchronized boolean hasDataPoints() {
        return !counters.isEmpty() || !timers.isEmpty() || !strings.isEmpty();
    }

    @Override
    public synchronized void clear() {
        counters.clear();
        timers.clear();
        strings.clear();
        runningTimers.clear();
    }

    /**
     * Writes the program, the source and one entry per data point, keyed "TYPE:name"; counters and
     * timers as "value;samples".
     */
    @Override
    public synchronized void saveToMap(Map<String, String> destination) {
        destination.put(PROGRAM_KEY, program);
        destination.put(SOURCE_KEY, source);
        for (DataPoint dataPoint : getAsDataPoints()) {
            String value = dataPoint.getType() == DataPointType.DV
                    ? dataPoint.getValue()
                    : dataPoint.getValue() + ";" + dataPoint.getSamples();
            destination.put(dataPoint.getType() + ":" + dataPoint.getName(), value);
        }
    }

    /**
     * Adds the data points that saveToMap wrote; the program and source stay those of this event.
     */
    @Override
    public synchronized void restoreFromMap(Map<String, String> source) {
        for (Map.Entry<String, String> entry : source.entrySet()) {
            String key = entry.getKey();
            int colon = key.indexOf(':');
            if (colon < 0) {
                continue;
            }
            DataPointType type;
            try {
                type = DataPointType.valueOf(key.substring(0, colon));
            } catch (IllegalArgumentException e) {
                continue;
            }
            String name = key.substring(colon + 1);
            String value = entry.getValue();
            if (type == DataPointType.DV) {
                strings.put(name, value);
            } else {
                int separator = value.lastIndexOf(';');
                add(type == DataPointType.TI ? timers : counters, name,
                        Double.parseDouble(value.substring(0, separator)),
                        Integer.parseInt(value.substring(separator + 1)));
            }
        }
    }

    @Override
    public synchronized boolean getAnonymous() {
        return anonymous;
    }

    @Override
    public synchronized void setAnonymous(boolean isAnonymous) {
        anonymous = isAnonymous;
    }

    @Override
    public synchronized String getNonAnonymousCustomerId() {
        return nonAnonymousCustomerId;
    }

    @Override
    public synchronized void setNonAnonymousCustomerId(String customerId) {
        nonAnonymousCustomerId = customerId;
    }

    @Override
    public synchronized String getNonAnonymousSessionId() {
        return nonAnonymousSessionId;
    }

    @Override
    public synchronized void setNonAnonymousSessionId(String sessionId) {
        nonAnonymousSessionId = sessionId;
    }

    @Override
    public synchronized void setClickstreamUserAgent(String clickstreamUserAgent) {
        this.clickstreamUserAgent = clickstreamUserAgent;
    }

    private static void add(Map<String, double[]> values, String name, double value, int samples) {
        double[] entry = values.get(name);
        if (entry == null) {
            values.put(name, new double[] {value, samples});
        } else {
            entry[0] += value;
            entry[1] += samples;
        }
    }

    @Override
    public synchronized String toString() {
        return program + "/" + source + " " + getAsDataPoints();
    }
}
