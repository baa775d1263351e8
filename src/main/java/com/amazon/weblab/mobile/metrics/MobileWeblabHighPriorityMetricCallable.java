/*
 * Builds one metric event for clientIdentifier, logs metricName with count, and records it at high
 * priority on the non-anonymous channel. All three fields must be set before call runs.
 */
package com.amazon.weblab.mobile.metrics;

import java.util.concurrent.Callable;

final class MobileWeblabHighPriorityMetricCallable implements Callable<Void> {
    String metricName;
    int count;
    String clientIdentifier;

    @Override
    public Void call() throws Exception {
        IMobileWeblabMetric mobileWeblabMetric = MobileWeblabMetricsUtil.createMobileWeblabMetric(clientIdentifier);
        mobileWeblabMetric.log(metricName, count);
        MobileWeblabMetricsUtil.recordHighPriorityMobileWeblabMetric(mobileWeblabMetric);
        return null;
    }
}
