/*
 * Holds the method and metric name strings the retry interceptor reports under.
 */
package com.amazon.wellness.connectivity.fitnessData

internal object OkHttpRetryInterceptorMetrics {
    object MethodName{
        const val RETRY = "RetryInterceptor"
    }

    object MetricName{
        const val RETRY_COUNT = "RetryCount"
    }
}
