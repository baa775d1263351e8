package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * (Optional) These fields may be used to track analytics surrounding a notification.
 * 
 * 
 * @param additionalMetadata Additional metadata for analytics purposes
 * @param experimentID Optional attribute to group alarms belonging to same experiments
 * @param experimentTreatmentID Optional attribute to group alarms belonging to same treatments within an experiment
 */
data class NotificationAnalyticsMetadata(
    val additionalMetadata: Map<String, Any>? = null,
    @field:JsonProperty("experimentId") @get:JsonProperty("experimentId") val experimentID: String? = null,
    @field:JsonProperty("experimentTreatmentId") @get:JsonProperty("experimentTreatmentId") val experimentTreatmentID: String? = null
)
