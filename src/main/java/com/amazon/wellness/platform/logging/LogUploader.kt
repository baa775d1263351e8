package com.amazon.wellness.platform.logging

import com.amazon.wellness.platform.util.OkHttpErrorClassification
import com.amazon.wellness.platform.util.OkHttpIOException

private const val HTTP_CALL_TIMEOUT_SECONDS = 60L

/**
 * OTHER maps to null, so such failures are not counted under any category.
 */
private fun OkHttpIOException.OkHttpClientException.knownFailureCategory(): FailureCategory? = when(classification) {
    OkHttpErrorClassification.TIMEOUT -> FailureCategory.TIMEOUT
    OkHttpErrorClassification.CONNECTION_ERROR -> FailureCategory.CONNECTION_ERROR
    OkHttpErrorClassification.SSL_ERROR -> FailureCategory.SSL_ERROR
    OkHttpErrorClassification.OTHER -> null
}

private fun OkHttpIOException.OkHttpServiceException.knownFailureCategory(): FailureCategory = when {
    // Redirects (3xx) are counted as client errors together with 4xx; for example 302 gives
    // CLIENT_ERROR and 503 gives SERVER_ERROR.
    code in 300..499 -> FailureCategory.CLIENT_ERROR
    code >= 500 -> FailureCategory.SERVER_ERROR
    else -> FailureCategory.UNEXPECTED_HTTP_RESPONSE
}

/**
 * Any throwable other than the two OkHttp exception types gives null and is left uncategorised.
 */
internal fun getKnownFailureCategory(exception: Throwable): FailureCategory? = when (exception) {
    is OkHttpIOException.OkHttpClientException -> exception.knownFailureCategory()
    is OkHttpIOException.OkHttpServiceException -> exception.knownFailureCategory()
    else -> null
}

const val METRIC_EVENT_NAME_DEPRECATED = "LogUploadUtilFetch"
const val METRIC_EVENT_NAME = "LogUpload"

const val DET_UPLOAD_URL = "https://log-upload.example/DETLogServlet"
