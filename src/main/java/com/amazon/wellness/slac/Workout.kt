/*
 * Jackson-mapped workout session record with start and end times as millisecond Doubles. The JSON
 * keys contentId and workoutSessionId map to the ID-suffixed properties, and several nullable
 * fields are still marked required.
 */
package com.amazon.wellness.slac

import com.fasterxml.jackson.annotation.JsonProperty

data class Workout (
    val activitySessionCreationType: ActivityWorkoutSessionCreationType? = null,

    @JsonProperty(required = true)
    val activitySessionOrigin: ActivityWorkoutSessionOrigin?,

    @JsonProperty("contentId")
    val contentID: String? = null,

    @JsonProperty(required = true)
    val endTimeMilliseconds: Double,

    val pauseTimes: List<PauseTimeElement>? = null,

    @JsonProperty(required = true)
    val startTimeMilliseconds: Double,

    @JsonProperty(required = true, value = "workoutSessionId")
    val workoutSessionID: String?,

    @JsonProperty(required = true)
    val workoutSubType: ActivityLiveWorkoutSessionSubtype?
)
