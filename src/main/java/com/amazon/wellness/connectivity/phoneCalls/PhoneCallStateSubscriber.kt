package com.amazon.wellness.connectivity.phoneCalls

/**
 * Used as the prefix for the subscriber's log scope.
 */
private const val LOG_TAG_SCOPE_PREFIX = "PhoneStateSubscriber"
