/*
 * Declares download retry limits and the HTTP status codes counted as retriable; the set holds
 * only 500.
 */
package com.amazon.wellness.connectivity.kota

import java.net.HttpURLConnection.HTTP_INTERNAL_ERROR

private const val DOWNLOADER_RETRY_LIMIT: Long = 1
private const val DOWNLOADER_RETRY_DELAY_SECONDS: Long = 1
private const val LOG_TAG: String = "ConnectivityKotaUpdates"


internal val RETRIABLE_HTTP_ERROR_CODES = setOf(HTTP_INTERNAL_ERROR)
