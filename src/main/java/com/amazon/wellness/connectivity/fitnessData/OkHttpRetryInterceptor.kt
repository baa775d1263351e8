/*
 * Sends each request down the OkHttp chain, and if the response code is in
 * IngestionServiceUploader.RETRYABLE_ERROR_CODES, closes that response and sends the same request
 * once more. The second response is returned whatever its code. Every call records one RetryCount
 * metric event, 1.0 when a retry happened and 0.0 otherwise.
 */
package com.amazon.wellness.connectivity.fitnessData

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.platform.metrics.ServiceMetrics
import okhttp3.Interceptor
import okhttp3.Response

private const val LOG_TAG = "ConnectivityFitnessData"

internal class OkHttpRetryInterceptor(
    serviceMetrics: ServiceMetrics,
    private val logger: Logger
) : Interceptor {

    /**
     * Binds the RetryInterceptor method name once, so every event below is created under the same
     * service and method names.
     */
    private val metrics = serviceMetrics
        .bindMethodName(OkHttpRetryInterceptorMetrics.MethodName.RETRY)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)

        when (response.code) {
            in IngestionServiceUploader.RETRYABLE_ERROR_CODES -> {
                logger.info(LOG_TAG, "Retrying request to Ingestion Service")
                // The first response is closed before proceeding again so its body and connection
                // are released.
                response.close()
                // There is only one retry, and this response is returned even if its code is still
                // retryable.
                response = chain.proceed(request)

                val serviceMetrics = metrics.serviceMetrics
                val metricsRecorder = serviceMetrics.metrics
                val event: MetricEvent =
                    metricsRecorder.createMetricEvent(serviceMetrics.serviceName, metrics.methodName)
                try {
                    event.addCounter(OkHttpRetryInterceptorMetrics.MetricName.RETRY_COUNT, 1.0)
                } finally {
                    // Being in finally, the event is recorded even if adding the counter throws.
                    metricsRecorder.recordMetric(event, null)
                }
            }
            else -> {
                val serviceMetrics = metrics.serviceMetrics
                val metricsRecorder = serviceMetrics.metrics
                val event: MetricEvent =
                    metricsRecorder.createMetricEvent(serviceMetrics.serviceName, metrics.methodName)
                try {
                    // Recording 0.0 here means every intercepted request yields exactly one
                    // RetryCount event.
                    event.addCounter(OkHttpRetryInterceptorMetrics.MetricName.RETRY_COUNT, 0.0)
                } finally {
                    metricsRecorder.recordMetric(event, null)
                }
            }
        }

        return response
    }
}
