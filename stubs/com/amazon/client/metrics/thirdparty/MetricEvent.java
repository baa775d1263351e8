// Stand-in for the client metrics library's third-party metric event: the members the app calls.
package com.amazon.client.metrics.thirdparty;

import java.util.List;
import java.util.Map;

public interface MetricEvent {
    String getProgram();

    String getSource();

    MetricEventType getMetricEventType();

    void addCounter(String counter, double value);

    /** Callers pass whole-number counts too. */
    default void addCounter(String counter, int value) {
        addCounter(counter, (double) value);
    }

    void incrementCounter(String name, double value);

    void removeCounter(String counter);

    void addTimer(String timer, double value);

    /** Callers pass durations in whole milliseconds too. */
    default void addTimer(String timer, long value) {
        addTimer(timer, (double) value);
    }

    void addTimer(String timer, double value, int samples);

    void startTimer(String timer);

    void stopTimer(String timer);

    void removeTimer(String timer);

    void addString(String name, String value);

    void appendString(String name, String value);

    void removeString(String name);

    void addDataPoint(DataPoint dataPoint) throws MetricsException;

    void addDataPoints(List<DataPoint> data) throws MetricsException;

    List<DataPoint> getAsDataPoints();

    boolean hasDataPoints();

    void clear();

    void saveToMap(Map<String, String> destination);

    void restoreFromMap(Map<String, String> source);

    boolean getAnonymous();

    void setAnonymous(boolean isAnonymous);

    String getNonAnonymousCustomerId();

    void setNonAnonymousCustomerId(String customerId);

    String getNonAnonymousSessionId();

    void setNonAnonymousSessionId(String sessionId);

    void setClickstreamUserAgent(String clickstreamUserAgent);
}
