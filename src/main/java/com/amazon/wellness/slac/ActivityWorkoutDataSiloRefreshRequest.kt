package com.amazon.wellness.slac

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * ActivityWorkoutDataSiloRefreshRequest
 *
 * @property workoutSessionID Identifier of the workout session
 */
data class ActivityWorkoutDataSiloRefreshRequest(
    /** Identifier of the workout session */
    @JsonProperty(value = "workoutSessionId", required = true)
    val workoutSessionID: String
) {

    /**
     * serialize class to JSON
     */
    public fun toJson(): String {
        // The JSON key is "workoutSessionId" with a lowercase d, not the Kotlin property name.
        return mapper.writeValueAsString(this)
    }

    companion object {

        /**
         * Deserialize class from JSON.
         *
         * @param json the JSON string to deserialize into a ActivityWorkoutDataSiloRefreshRequest object
         * @return the deserialized object
         * @throws [JsonProcessingException]
         */
        fun fromJson(json: String): ActivityWorkoutDataSiloRefreshRequest {
            // Fails when workoutSessionId is absent since the property is required; a key spelled
            // "workoutSessionID" does not satisfy it.
            return mapper.readValue(json, object : TypeReference<ActivityWorkoutDataSiloRefreshRequest>() {})
        }
    }
}
