package com.amazon.wellness.connectivity.mediaControl

/**
 * Used as the scope prefix of this file's scoped logger tags.
 */
private const val LOG_TAG_SCOPE_PREFIX = "MediaStateSubscriber"
