package com.amazon.wellness.connectivity.listeners

/**
 * Log tag used for messages from the diagnostics data uploader.
 */
private const val LOG_TAG = "ConnectivityDiagnostics"
