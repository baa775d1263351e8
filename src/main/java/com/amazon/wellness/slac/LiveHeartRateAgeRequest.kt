/*
 * Models a request naming the live heart rate age to fetch, with JSON conversion through the
 * shared mapper; fromJson reverses toJson.
 */
package com.amazon.wellness.slac

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

data class LiveHeartRateAgeRequest(
    /** The name of the live heart rate age to fetch */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val name: kotlin.String
) {

    @Throws(JsonProcessingException::class)
    fun toJson(): kotlin.String = mapper.writeValueAsString(this)

    companion object {
        // Throws JsonProcessingException for malformed input or a missing name, the one required
        // non-null property.
        @Throws(JsonProcessingException::class)
        fun fromJson(inputJson: kotlin.String): LiveHeartRateAgeRequest =
            mapper.readValue(inputJson, object : TypeReference<LiveHeartRateAgeRequest>() {})
    }
}
