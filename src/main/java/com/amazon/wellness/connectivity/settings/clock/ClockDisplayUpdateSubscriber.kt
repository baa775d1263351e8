package com.amazon.wellness.connectivity.settings.clock

/**
 * Prefix for the scope name of log lines from the clock display update subscriber.
 */
private val LOG_TAG_SCOPE_PREFIX = "ClockDisplayUpdateSubscriber"
