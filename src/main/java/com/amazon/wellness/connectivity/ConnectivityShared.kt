package com.amazon.wellness.connectivity

private const val LOG_TAG = "ConnectivityShared"
/**
 * Message used when shared instances are read before setup.
 */
private const val NOT_INITIALIZED_ERR = "Shared connectivity instances have not been initialized!"
