package com.amazon.wellness.slac

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * No field is required here, so an empty JSON object reads as a response whose age is null.
 */
data class LiveHeartRateAgeResponse(
    /** The generated age value; will only be reported when there are no errors */
    val age: kotlin.Double? = null
) {

    /**
     * A null age is written as a null value.
     */
    @Throws(JsonProcessingException::class)
    fun toJson(): kotlin.String = mapper.writeValueAsString(this)

    companion object {
        // Throws JsonProcessingException only for malformed JSON; an absent age becomes null.
        @Throws(JsonProcessingException::class)
        fun fromJson(inputJson: kotlin.String): LiveHeartRateAgeResponse =
            mapper.readValue(inputJson, object : TypeReference<LiveHeartRateAgeResponse>() {})
    }
}
