/*
 * Constant method and metric names for the retry interceptor's metric events.
 */
package com.amazon.wellness.notifications

internal object OkHttpRetryInterceptorMetrics {
    internal object MethodName {
        internal const val RETRY = "RetryInterceptor"
    }

    internal object MetricName {
        internal const val RETRY_COUNT = "RetryCount"
    }
}
