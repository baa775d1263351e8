package com.amazon.wellness.connectivity.liveFitnessData

/**
 * [LiveFitnessDataError] encapsulates all the error types for the requests.
 * @param metricName the string metric name corresponding to the error
 * used for logging.
 */
internal enum class LiveFitnessDataError(val metricName: String) {
    /**
     * Errors invoked when the request is cancelled.
     */
    CANCELLED(LiveFitnessDataMetrics.MetricName.REQUEST_USER_CANCELLED),
    /**
     * Errors invoked when the request times out.
     */
    TIMEOUT(LiveFitnessDataMetrics.MetricName.REQUEST_TIMEOUT_ERROR),
    /**
     * Errors invoked when the request has an IO exception.
     */
    IO(LiveFitnessDataMetrics.MetricName.REQUEST_IO_ERROR),
    /**
     * Errors invoked when the request is made with an unexpected argument.
     */
    ILLEGAL_ARGUMENT(LiveFitnessDataMetrics.MetricName.REQUEST_ILLEGAL_ARGUMENT),
    /**
     * Errors invoked when the request is a duplicate request while another is in progress.
     */
    BUSY(LiveFitnessDataMetrics.MetricName.REQUEST_BUSY_ERROR),
    /**
     * Errors invoked when the request fails for unexpected reasons.
     */
    OTHER(LiveFitnessDataMetrics.MetricName.REQUEST_OTHER_ERROR),
    /**
     * success
     */
    SUCCESS(LiveFitnessDataMetrics.MetricName.SUCCESS)
}
