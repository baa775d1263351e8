/*
 * Gzips each outgoing OkHttp request body before passing the request down the chain. It records an
 * InvalidRequest counter for each intercepted call: 0 when the body is compressed, 1 when the
 * request is rejected. A request with no body, or with any Content-Encoding header already set, is
 * logged and fails with IllegalStateException instead of being sent. Compression is streamed as
 * OkHttp writes the body, so the compressed size is not known in advance.
 */
package com.amazon.wellness.connectivity.fitnessData

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.platform.metrics.BoundServiceMetrics
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

/**
 * To zip up the OkHttp body. Idea is to compress it and decompress at the server side which in
 * turn reduces the payload and bandwidth. Requests without a body or with an existing content
 * encoding are rejected.
 */
class OkHttpGzipInterceptor(
    serviceMetrics: ServiceMetrics,
    private val logger: Logger
) : Interceptor {
    /**
     * Binds the metrics to the GzipInterceptor method name, so every event below is recorded under
     * that service and method.
     */
    private val metrics: BoundServiceMetrics = serviceMetrics.bindMethodName(methodName = TAG)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalRequestBody = originalRequest.body
            ?: run {
                val errorMessage = "Requests must have a body to be compressed"
                logger.error(TAG, "Ingestion service request failing because the request body was empty")
                val serviceMetrics = metrics.serviceMetrics
                val recorder: Metrics = serviceMetrics.metrics
                val event: MetricEvent = recorder.createMetricEvent(serviceMetrics.serviceName, metrics.methodName)
                // The counter is added inside try so that finally still records the event if
                // adding fails; the exception is thrown only after recording.
                try {
                    event.addCounter(FAILURE_METRIC, 1.0)
                } finally {
                    recorder.recordMetric(event, null)
                }
                throw IllegalStateException(errorMessage)
            }

        // Any existing Content-Encoding value, including gzip, sends the request to the rejection
        // branch.
        val compressedRequestBody = if (originalRequest.header("Content-Encoding") == null) {
            val serviceMetrics = metrics.serviceMetrics
            val recorder: Metrics = serviceMetrics.metrics
            val event: MetricEvent = recorder.createMetricEvent(serviceMetrics.serviceName, metrics.methodName)
            try {
                event.addCounter(FAILURE_METRIC, 0.0)
            } finally {
                recorder.recordMetric(event, null)
            }

            originalRequestBody.gzip()
        } else {
            val errorMessage = "Requests must not already be encoded"
            logger.error(TAG, "Ingestion service request failing because the request was already encoded")

            val serviceMetrics = metrics.serviceMetrics
            val recorder: Metrics = serviceMetrics.metrics
            val event: MetricEvent = recorder.createMetricEvent(serviceMetrics.serviceName, metrics.methodName)
            try {
                event.addCounter(FAILURE_METRIC, 1.0)
            } finally {
                recorder.recordMetric(event, null)
            }
            throw IllegalStateException(errorMessage)
        }

        // header() replaces any value of that name, and the original method is kept, so only the
        // body and encoding change.
        val finalRequest = originalRequest.newBuilder()
            .header("Content-Encoding", "gzip")
            .method(originalRequest.method, compressedRequestBody)
            .build()

        return chain.proceed(finalRequest)
    }

    private fun RequestBody.gzip(): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType? = this@gzip.contentType()

            /**
             * A length of -1 tells OkHttp the size is unknown, so no fixed Content-Length is sent.
             */
            override fun contentLength(): Long = -1 // We don't know the compressed length in advance!

            override fun writeTo(sink: BufferedSink) {
                val gzipSink = GzipSink(sink).buffer()
                this@gzip.writeTo(gzipSink)
                // Closing flushes the remaining compressed bytes and writes the gzip trailer.
                gzipSink.close()
            }
        }
    }

    private companion object {
        const val TAG = "GzipInterceptor"
        val FAILURE_METRIC = "InvalidRequest"
    }
}
