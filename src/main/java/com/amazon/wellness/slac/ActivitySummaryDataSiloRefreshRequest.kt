package com.amazon.wellness.slac

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * ActivitySummaryDataSiloRefreshRequest
 *
 * @property startTimeMilliseconds Start time in milliseconds
 */
data class ActivitySummaryDataSiloRefreshRequest(
    /** Start time in milliseconds */
    @JsonProperty(required = true)
    val startTimeMilliseconds: Double
) {

    /**
     * serialize class to JSON
     */
    public fun toJson(): String {
        // Uses the shared package-level mapper, so output follows whatever settings that mapper
        // carries.
        return mapper.writeValueAsString(this)
    }

    companion object {

        /**
         * Deserialize class from JSON.
         *
         * @param json the JSON string to deserialize into a ActivitySummaryDataSiloRefreshRequest object
         * @return the deserialized object
         * @throws [JsonProcessingException]
         */
        fun fromJson(json: String): ActivitySummaryDataSiloRefreshRequest {
            // The anonymous TypeReference keeps the full target type at runtime; a JSON missing
            // startTimeMilliseconds fails because the property is required.
            return mapper.readValue(json, object : TypeReference<ActivitySummaryDataSiloRefreshRequest>() {})
        }
    }
}
