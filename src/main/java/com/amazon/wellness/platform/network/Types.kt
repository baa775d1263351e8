package com.amazon.wellness.platform.network

/**
 * Alias for the callback function type.
 */
typealias NetworkStatusCallback = (NetworkStatus) -> Unit
