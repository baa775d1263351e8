// Stand-in for the client metrics library's null event: has a program and source, and drops every value it is given.
package com.amazon.client.metrics.thirdparty;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NullMetricEvent implements MetricEvent {
    private final String program;
    private final String source;

    public NullMetricEvent(String program, String source) {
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

    // Values given to a null event are dropped, so the mutators below keep nothing.
    @Override
    public void addCounter(String counter, double value) {
    }

    @Override
    public void incrementCounter(String name, double value) {
    }

    @Override
    public void removeCounter(String counter) {
    }

    @Override
    public void addTimer(String timer, double value) {
    }

    @Override
    public void addTimer(String timer, double value, int samples) {
    }

    @Override
    public void startTimer(String timer) {
    }

    @Override
    public void stopTimer(String timer) {
    }

    @Override
    public void removeTimer(String timer) {
    }

    @Override
    public void addString(String name, String value) {
    }

    @Override
    public void appendString(String name, String value) {
    }

    @Override
    public void removeString(String name) {
    }

    @Override
    public void addDataPoint(DataPoint dataPoint) {
    }

    @Override
    public void addDataPoints(List<DataPoint> data) {
    }

    @Override
    public List<DataPoint> getAsDataPoints() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasDataPoints() {
        return false;
    }

    @Override
    public void clear() {
    }

    @Override
    public void saveToMap(Map<String, String> destination) {
        destination.put("Program", program);
        destination.put("Source", source);
    }

    @Override
    public void restoreFromMap(Map<String, String> source) {
    }

    @Override
    public boolean getAnonymous() {
        return false;
    }

    @Override
    public void setAnonymous(boolean isAnonymous) {
    }

    @Override
    public String getNonAnonymousCustomerId() {
        return null;
    }

    @Override
    public void setNonAnonymousCustomerId(String customerId) {
    }

    @Override
    public String getNonAnonymousSessionId() {
        return null;
    }

    @Override
    public void setNonAnonymousSessionId(String sessionId) {
    }

    @Override
    public void setClickstreamUserAgent(String clickstreamUserAgent) {
    }
}
