package com.amazon.wellness.slac

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * ActivityWorkoutSessionEvent
 *
 * @property type Workout event type
 * @property workout The workout this event refers to
 */
data class ActivityWorkoutSessionEvent(
    /** Workout event type */
    @JsonProperty(required = true)
    val type: ActivityWorkoutSessionEventType,
    /** The workout this event refers to */
    @JsonProperty(required = true)
    val workout: Workout
) {

    /**
     * serialize class to JSON
     */
    public fun toJson(): String {
        // The type and workout fields are written through the shared mapper, so their JSON shape
        // depends on how that mapper handles the enum and Workout.
        return mapper.writeValueAsString(this)
    }

    companion object {

        /**
         * Deserialize class from JSON.
         *
         * @param json the JSON string to deserialize into a ActivityWorkoutSessionEvent object
         * @return the deserialized object
         * @throws [JsonProcessingException]
         */
        fun fromJson(json: String): ActivityWorkoutSessionEvent {
            // Both type and workout are required, so a payload lacking either fails instead of
            // yielding a partial event.
            return mapper.readValue(json, object : TypeReference<ActivityWorkoutSessionEvent>() {})
        }
    }
}
