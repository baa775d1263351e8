package com.amazon.wellness.connectivity.listeners

private const val LOG_TAG = "ConnectivityListener"
/**
 * Payload type tag for log events sent to the event emitter.
 */
const val LOG_EVENT_TYPE = "LogEvent"
