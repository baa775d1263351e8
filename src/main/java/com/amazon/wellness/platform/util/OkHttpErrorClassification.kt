/*
 * Coarse categories that classifyOkHttpError assigns to OkHttp I/O failures, with OTHER for the
 * rest.
 */
package com.amazon.wellness.platform.util

enum class OkHttpErrorClassification {
    TIMEOUT,
    CONNECTION_ERROR,
    SSL_ERROR,
    OTHER
}
