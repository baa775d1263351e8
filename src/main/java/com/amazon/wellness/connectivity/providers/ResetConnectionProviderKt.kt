package com.amazon.wellness.connectivity.providers

/**
 * Time (in seconds) to wait for a response after sending a ResetConnection.
 */
internal const val RESET_CONNECTION_RESPONSE_TIMEOUT_IN_SECONDS = 5L
