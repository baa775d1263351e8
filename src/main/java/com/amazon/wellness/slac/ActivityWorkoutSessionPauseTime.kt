/*
 * Holds one pause interval as nullable millisecond values. toJson and fromJson use the shared
 * mapper, which omits null fields, so a pause with both values null serializes to {}.
 */
package com.amazon.wellness.slac

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

data class ActivityWorkoutSessionPauseTime (
    val pauseEndTimeMilliseconds: Double? = null,

    val pauseStartTimeMilliseconds: Double? = null
) {
    @Throws(JsonProcessingException::class)
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String) = mapper.readValue(json, object: TypeReference<ActivityWorkoutSessionPauseTime>() {})
    }
}
