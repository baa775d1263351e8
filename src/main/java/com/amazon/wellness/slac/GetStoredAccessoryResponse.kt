/*
 * Models the reply to a stored-accessory fetch. It always carries the requested name and may carry
 * a StoredAccessory, converting to and from JSON through the shared mapper via toJson and the
 * companion fromJson.
 */
package com.amazon.wellness.slac

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

data class GetStoredAccessoryResponse(
    /** The StoredAccessory object */
    val accessory: StoredAccessory? = null,

    /** The name of the accessory to fetch */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val name: kotlin.String
) {

    @Throws(JsonProcessingException::class)
    fun toJson(): kotlin.String = mapper.writeValueAsString(this)

    companion object {
        // A JSON reply without an accessory key yields accessory = null, while one without name
        // fails with JsonProcessingException.
        @Throws(JsonProcessingException::class)
        fun fromJson(inputJson: kotlin.String): GetStoredAccessoryResponse =
            mapper.readValue(inputJson, object : TypeReference<GetStoredAccessoryResponse>() {})
    }
}
