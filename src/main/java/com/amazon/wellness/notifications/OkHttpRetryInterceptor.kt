/*
 * An OkHttp interceptor that sends a request and, if the response status is retryable, closes that
 * response and sends the same request once more. The second response is returned whatever its
 * status. Each interception records exactly one metric event under the bound method name, with
 * RetryCount 1.0 when a retry happened and 0.0 otherwise. An exception from either proceed call
 * propagates before any metric is recorded.
 */
package com.amazon.wellness.notifications

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.notifications.OkHttpRetryInterceptorMetrics.MethodName
import com.amazon.wellness.notifications.OkHttpRetryInterceptorMetrics.MetricName
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.BoundServiceMetrics
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

private const val LOG_TAG = "PushNotificationServiceClient"

class OkHttpRetryInterceptor(
    serviceMetrics: ServiceMetrics
) : Interceptor {
    /**
     * The method name is bound once at construction. Each interception reads the service name and
     * recorder from this binding.
     */
    private val metrics: BoundServiceMetrics = serviceMetrics.bindMethodName(MethodName.RETRY)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        var response = chain.proceed(request)

        // For example, a 500 response triggers the retry, while a 503 does not and records
        // RetryCount 0.0.
        if (RETRYABLE_STATUS_CODES.contains(response.code)) {
            AxleLog.info(LOG_TAG, "Retrying request to Push Notification Service")
            // The first response's body is released before the request is sent again.
            response.close()
            response = chain.proceed(request) // Retry request
            val serviceMetrics: ServiceMetrics = metrics.serviceMetrics
            val methodName = metrics.methodName
            val recorder: Metrics = serviceMetrics.metrics
            val event: MetricEvent = recorder.createMetricEvent(serviceMetrics.serviceName, methodName)
            try {
                event.addCounter(MetricName.RETRY_COUNT, 1.0)
            } finally {
                recorder.recordMetric(event, null)
            }
        } else {
            val serviceMetrics: ServiceMetrics = metrics.serviceMetrics
            val methodName = metrics.methodName
            val recorder: Metrics = serviceMetrics.metrics
            val event: MetricEvent = recorder.createMetricEvent(serviceMetrics.serviceName, methodName)
            try {
                event.addCounter(MetricName.RETRY_COUNT, 0.0)
            } finally {
                recorder.recordMetric(event, null)
            }
        }

        return response
    }

    companion object {
        // Status codes that trigger a single retry
        private val RETRYABLE_STATUS_CODES = listOf(
            500
        )
    }
}
