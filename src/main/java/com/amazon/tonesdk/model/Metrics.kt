/*
 * Process-wide entry point that builds Metric objects and hands them to the recorder installed
 * most recently by init. Before init, the default recorder discards every metric. Later calls
 * don't replay earlier ones.
 */
package com.amazon.tonesdk.model

internal const val serviceName = "ToneSDKAndroid"

/**
 * Configured by library users by using init().
 */
object Metrics {
    private var metricsRecorder: MetricsRecorder = NullMetricsRecorder()

    fun init(metricsRecorder: MetricsRecorder) {
        this.metricsRecorder = metricsRecorder
    }

    /**
     * Metric takes metricName before methodName, so these two arguments are passed in swapped
     * order.
     */
    fun recordCounter(methodName: String?, metricName: String?, value: Double, systemTime: String?, optionalAttributes: Map<String, String>?) {
        val metric = Metric(metricName, methodName, serviceName, value, systemTime, optionalAttributes)
        metricsRecorder.recordCounter(metric)
    }

    fun recordRateCounter(methodName: String?, metricName: String?, value: Boolean, systemTime: String?, optionalAttributes: Map<String, String>?) {
        // A rate is sent as a counter of 1.0 for true or 0.0 for false.
        val metric = Metric(metricName, methodName, serviceName,  if (value) {1.0} else {0.0}, systemTime, optionalAttributes)
        metricsRecorder.recordCounter(metric)
    }

    fun recordTimer(methodName: String?, metricName: String?, duration: Long, systemTime: String?, optionalAttributes: Map<String, String>?) {
        // Durations above 2^53 round to the nearest representable Double.
        val metric = Metric(metricName, methodName, serviceName,  duration.toDouble(), systemTime, optionalAttributes)
        metricsRecorder.recordTimer(metric)
    }

}
