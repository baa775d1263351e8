package com.amazon.weblab.mobile.metrics;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * This utility class contains methods to log metrics like error, log and timer asynchronously. The
 * methods in this class are public static methods.
 */
public class MobileWeblabMetricTask {

    /**
     * Increments the periodic metric's counter by the value specified. Periodic metrics will only
     * get published every 5 seconds.
     *
     * @param metricName - Name of the metric to be created.
     * @param weblabClientIdentifier - An identifier to the Weblab client for which the metric is
     *        created.
     * @param count - Metric count.
     */
    public static void incrementPeriodicMetric(String metricName, String weblabClientIdentifier, double count) {
        // The metric object is shared per client and metric name and is published by the periodic
        // reporter, so nothing is recorded here. The call is synchronous, unlike the other
        // methods.
        IMobileWeblabMetric mobileWeblabMetric = MobileWeblabMetricsUtil.getPeriodicMobileWeblabMetric(weblabClientIdentifier,
                metricName);
        mobileWeblabMetric.increment(metricName, count);
    }

    /**
     * Logs a metric with value 1.
     *
     * @param metricName - Name of the metric to be created.
     * @param weblabClientIdentifier - An identifier to the Weblab client for which the metric is
     *        created.
     *
     * @return A future for the task.
     */
    public static Future<Void> logMetric(final String metricName, final String weblabClientIdentifier) {
        return logMetric(metricName, weblabClientIdentifier, 1);
    }

    /**
     * Logs a metric with the count specified.
     *
     * @param metricName - Name of the metric to be created.
     * @param weblabClientIdentifier - An identifier to the Weblab client for which the metric is
     *        created.
     * @param count - Metric count.
     *
     * @return A future for the task.
     */
    public static Future<Void> logMetric(final String metricName, final String weblabClientIdentifier, final int count) {
        // The metric is created, filled and recorded inside the task, so the caller's thread never
        // touches the metrics factory.
        Callable<Void> callableMetricTask = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                IMobileWeblabMetric mobileWeblabMetric = MobileWeblabMetricsUtil.createMobileWeblabMetric(weblabClientIdentifier);
                mobileWeblabMetric.log(metricName, count);
                MobileWeblabMetricsUtil.recordMobileWeblabMetric(mobileWeblabMetric);
                return null;
            }
        };
        ExecutorService executor = MobileWeblabMetricExecutor.getInstance().getExecutorService();
        // submit may throw RejectedExecutionException if the shared executor refuses the task.
        return executor.submit(callableMetricTask);

    }

    /**
     * Logs an error metric with value 1.
     *
     * @param errorMetricName - Name of the metric to be created.
     * @param errorMessage - Error message.
     * @param weblabClientIdentifier - An identifier to the Weblab client for which the metric is
     *        created.
     *
     * @return A future for the task.
     */
    public static Future<Void> logErrorMetric(final String errorMetricName, final String errorMessage, final String weblabClientIdentifier) {
        return logErrorMetric(errorMetricName,errorMessage,weblabClientIdentifier, 1);
    }

    /**
     * Logs an error metric with the count specified.
     *
     * @param errorMetricName - Name of the metric to be created.
     * @param errorMessage - Error message.
     * @param weblabClientIdentifier - An identifier to the Weblab client for which the metric is
     *        created.
     * @param count - Metric count.
     *
     * @return A future for the task.
     */
    public static Future<Void> logErrorMetric(final String errorMetricName, final String errorMessage, final String weblabClientIdentifier,
            final int count) {

        // Each call builds its own event, so error metrics are never merged with one another.
        Callable<Void> callableMetricTask = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                IMobileWeblabMetric metricEvent = MobileWeblabMetricsUtil.createMobileWeblabMetric(weblabClientIdentifier);
                metricEvent.logError(errorMetricName, errorMessage, count);
                MobileWeblabMetricsUtil.recordMobileWeblabMetric(metricEvent);
                return null;
            }

        };
        ExecutorService executor = MobileWeblabMetricExecutor.getInstance().getExecutorService();
        return executor.submit(callableMetricTask);
    }

    /**
     * Logs a timer metric with the elapsed time specified.
     *
     * @param timerName - Name of the metric to be created.
     * @param elapsedTimeInMilliSeconds - Elapsed time in milli seconds.
     * @param weblabClientIdentifier - An identifier to the Weblab client for which the metric is
     *        created.
     *
     * @return A future for the task.
     */
    public static Future<Void> logTimerMetric(final String timerName, final double elapsedTimeInMilliSeconds, final String weblabClientIdentifier) {

        // The elapsed time is passed as given. The caller measures it.
        Callable<Void> callableMetricTask = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                IMobileWeblabMetric mobileWeblabMetric = MobileWeblabMetricsUtil.createMobileWeblabMetric(weblabClientIdentifier);
                mobileWeblabMetric.logTime(timerName, elapsedTimeInMilliSeconds);
                MobileWeblabMetricsUtil.recordMobileWeblabMetric(mobileWeblabMetric);
                return null;
            }
        };
        ExecutorService executor = MobileWeblabMetricExecutor.getInstance().getExecutorService();
        return executor.submit(callableMetricTask);
    }
}
