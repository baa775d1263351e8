// Stand-in for the weblab client's metric: counters, timers and errors on one metric event.
package com.amazon.weblab.mobile.metrics;

public interface IMobileWeblabMetric {
    void logTime(String name, double time);

    void log(String name, int count);

    void increment(String metricName, double value);

    void logError(String errorType, String errorMessage, int count);

    Object getMetric();
}
