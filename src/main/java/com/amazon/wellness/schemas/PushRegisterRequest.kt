package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * A request to register a device with a provider.
 */
data class PushRegisterRequest(

    /**
     * Corresponds to 'address' in the request.
     */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val address: String,

    /**
     * Corresponds to 'endpoint' in the request.
     */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val endpoint: PushRegistrationEndpoint
) {

    /**
     * fromJson needs both address and endpoint present; the nested endpoint's endpointId and
     * endpointIdType are optional and default to null when absent, unlike in PushEndpointResponse
     * where they are required.
     */
    companion object {

        /**
         * Converts a Json string to a PushRegisterRequest.
         *
         * @param json   The json representation of the PushRegisterRequest.
         * @return                  the constructed object.
         */
        fun fromJson(json: String): PushRegisterRequest =
            mapper.readValue(json, object : TypeReference<PushRegisterRequest>() {})
    }

    /**
     * Serialized the object to Json.
     *
     * @return a string containing the object encoded as JSON.
     */
    fun toJson(): String = mapper.writeValueAsString(this)
}
