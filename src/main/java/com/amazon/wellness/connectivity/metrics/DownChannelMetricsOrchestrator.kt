package com.amazon.wellness.connectivity.metrics

// Used for logging purposes.
private const val LOG_TAG = "DownChannelOrchestrator"
