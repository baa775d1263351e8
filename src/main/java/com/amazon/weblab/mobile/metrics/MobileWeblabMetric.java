/*
 * Adapts a MetricEvent to IMobileWeblabMetric. Each timer, counter, increment or error call writes
 * straight into the wrapped event. Under test, each call also writes a US-locale debug line.
 * getMetric hands the same event back so that callers can record it.
 */
package com.amazon.weblab.mobile.metrics;

import com.amazon.client.metrics.common.MetricEvent;
import com.amazon.weblab.mobile.utils.TestUtils;

import java.text.DecimalFormat;
import java.util.Locale;

public class MobileWeblabMetric implements IMobileWeblabMetric {

    private final MetricEvent mMetricEvent;
    /**
     * Prints at most four fraction digits and drops trailing zeros. For example, 1.23456 prints as
     * "1.2346" and 2.0 prints as "2".
     */
    private final DecimalFormat mDecimalFormatter = new DecimalFormat("#.####");

    /**
     * Constructor for {@link MobileWeblabMetric}.
     *
     * @param metricEvent - {@link MetricEvent} object.
     */
    public MobileWeblabMetric(MetricEvent metricEvent) {
        // Rejected here so that every later call can use the event without a null check.
        if (metricEvent == null) {
            throw new IllegalArgumentException("metricEvent cannot be null");
        }
        this.mMetricEvent = metricEvent;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weblab.mobile.metrics.IMobileWeblabMetric#logTime (java.lang.String, double)
     */
    @Override
    public void logTime(String name, double time) {
        this.mMetricEvent.addTimer(name, time);
        // The debug line is written only under test, after the timer has been added.
        if (TestUtils.isUnderTest()) {
            TestUtils.logDebugForAutomation(String.format(Locale.US, "logTime: name=%s, value=%s", name, mDecimalFormatter.format(time)));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weblab.mobile.metrics.IMobileWeblabMetric#log(java .lang.String, int)
     */
    @Override
    public void log(String name, int count) {
        this.mMetricEvent.addCounter(name, count);
        if (TestUtils.isUnderTest()) {
            TestUtils.logDebugForAutomation(String.format(Locale.US, "log: name=%s, value=%d", name, count));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weblab.mobile.metrics.IMobileWeblabMetric#increment (java.lang.String, double)
     */
    @Override
    public void increment(String metricName, double value) {
        this.mMetricEvent.incrementCounter(metricName, value);
        if (TestUtils.isUnderTest()) {
            TestUtils.logDebugForAutomation(String.format(Locale.US, "increment: name=%s, value=%s", metricName, mDecimalFormatter.format(value)));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weblab.mobile.metrics.IMobileWeblabMetric# logError (java.lang.String, java.lang.String, int)
     */
    @Override
    public void logError(String errorType, String errorMessage, int count) {
        this.mMetricEvent.addCounter(errorType, count);
        // Replaces a null message with the text "null" so that the length check below cannot fail.
        if (errorMessage == null) {
            errorMessage = "null";
        }

        // Truncate the error message to at most 400 characters
        String truncatedErrorMessage = errorMessage;
        // For example, a 450-character message keeps only its first 400 characters.
        if (errorMessage.length() > 400) {
            truncatedErrorMessage = errorMessage.substring(0, 400);
        }
        // The key is fixed, so a second logError on the same event writes to the same
        // "ErrorMessage" key.
        this.mMetricEvent.addString("ErrorMessage", truncatedErrorMessage);
        if (TestUtils.isUnderTest()) {
            TestUtils.logDebugForAutomation(String.format(Locale.US, "logError: name=%s, value=%d ", errorType, count));
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weblab.mobile.metrics.IMobileWeblabMetric#getMetric ()
     */
    @Override
    public MetricEvent getMetric() {
        return this.mMetricEvent;
    }
}
