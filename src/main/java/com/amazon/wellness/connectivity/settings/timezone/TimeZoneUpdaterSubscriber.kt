/*
 * Shared log scope prefix used by the time zone subscriber's scoped logger.
 */
package com.amazon.wellness.connectivity.settings.timezone

internal const val LOG_TAG_SCOPE_PREFIX = "TimeZoneUpdateSubscriber"
