/*
 * Splits OkHttp failures into client-side errors, carrying a classification and the original
 * cause, and service errors, carrying the HTTP status and headers; each supplies a metrics name.
 */
package com.amazon.wellness.platform.util

import java.io.IOException
import okhttp3.Headers

sealed class OkHttpIOException(message: String) : IOException(message) {
    class OkHttpClientException(
        val classification: OkHttpErrorClassification,
        cause: IOException,
    ) :
        OkHttpIOException("[${classification.name}] ${cause.message}") {
        init {
            // The superclass constructor takes only a message, so the cause is attached here.
            initCause(cause)
        }

        /**
         * For example, TIMEOUT gives ClientError_TIMEOUT.
         */
        override val metricsName: String get() = "ClientError_${classification.name}"
    }
    class OkHttpServiceException(
        val code: Int,
        val responseHeaders: Headers,
        message: String,
    ) : OkHttpIOException(message) {
        /**
         * For example, status 503 gives ServiceError_503.
         */
        override val metricsName: String get() = "ServiceError_$code"
    }
    abstract val metricsName: String
}
