package com.amazon.wellness.connectivity.queue

/**
 * Log tag shared by logging in this file.
 */
private const val LOG_TAG = "ConnectivityFitnessData"
