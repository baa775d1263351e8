/*
 * Publishes an EMF metric to a named log stream, returning a Job.
 */
package com.amazon.sentiment.instrumentation

import kotlinx.coroutines.Job

interface BaseCloudWatchMetricsLogger {
    fun publishMetric(loggableMetric: AndroidEmfMetric, logStreamName: String): Job
}
