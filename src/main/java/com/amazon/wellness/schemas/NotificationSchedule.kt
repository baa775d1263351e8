/*
 * Describes when a notification fires: only timeType is required, and the three epoch-millisecond
 * times and the repetition are optional.
 */
package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty

data class NotificationSchedule(
    @JsonProperty("fallBackMaxTimeEpochMs")
    val fallBackMaxTimeEpochMS: Long? = null,

    @JsonProperty("fallbackMinTimeEpochMs")
    val fallbackMinTimeEpochMS: Long? = null,

    @JsonProperty("preferredTimeEpochMs")
    val preferredTimeEpochMS: Long? = null,

    val repetition: NotificationScheduleRepetition? = null,

    @JsonProperty(required = true)
    val timeType: NotificationTimeType?
)
