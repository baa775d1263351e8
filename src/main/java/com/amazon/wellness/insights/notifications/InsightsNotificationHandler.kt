package com.amazon.wellness.insights.notifications

/**
 * Declares no members, so implementers have nothing to override here.
 */
interface InsightsNotificationHandler {
}
