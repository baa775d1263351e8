package com.amazon.wellness.insights.notifications

import com.amazon.wellness.insights.InsightsLogger
import com.amazon.wellness.insights.createInsightsLogger

/**
 * Private to this file and tagged with the delegating handler's name.
 */
private val log: InsightsLogger = createInsightsLogger("DelegatingInsightsNotificationHandler")
