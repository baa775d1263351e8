/*
 * Holds the insights remote configuration: timeouts and a retry count for fetching widgets, plus a
 * feature switch.
 */
package com.amazon.wellness.remoteconfiguration.types

/**
 * Every field defaults to null, so an instance built with no arguments sets nothing.
 */
data class AxleInsightsRemoteConfig(
    val getInsightsWidgetsCallTimeoutMS: Long? = null,
    val getInsightsWidgetsMaxRetriesCount: Long? = null,
    val getInsightsWidgetsTimeoutMS: Long? = null,
    val isInsightsFeatureEnabled: Boolean? = null
)
