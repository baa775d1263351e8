/*
 * Models the request naming an accessory to fetch, converting it to and from JSON through the
 * shared mapper; the companion fromJson reverses toJson.
 */
package com.amazon.wellness.slac

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

data class GetStoredAccessoryRequest(
    /** The name of the accessory to fetch */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val name: kotlin.String
) {

    @Throws(JsonProcessingException::class)
    fun toJson(): kotlin.String = mapper.writeValueAsString(this)

    companion object {
        // Throws JsonProcessingException on malformed JSON or when name is absent, since name is
        // non-null and marked required.
        @Throws(JsonProcessingException::class)
        fun fromJson(inputJson: kotlin.String): GetStoredAccessoryRequest =
            mapper.readValue(inputJson, object : TypeReference<GetStoredAccessoryRequest>() {})
    }
}
