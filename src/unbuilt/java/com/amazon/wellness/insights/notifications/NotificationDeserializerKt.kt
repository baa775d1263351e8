package com.amazon.wellness.insights.notifications

import com.amazon.wellness.insights.createInsightsLogger

/**
 * Shared logger for this package's deserialization failures.
 */
internal val log = createInsightsLogger("JacksonNotificationDeserializer")
