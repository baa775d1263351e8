package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference

/**
 * A model object which represents the endpoint ID and type.
 */
data class PushEndpointResponse(

    /**
     * Serialized as 'endpointId'.
     */
    @field:JsonProperty(value = "endpointId", required = true)
    @get:JsonProperty(value = "endpointId", required = true)
    val endpointID: String,

    /**
     * Serialized as 'endpointIdType'.
     */
    @field:JsonProperty(value = "endpointIdType", required = true)
    @get:JsonProperty(value = "endpointIdType", required = true)
    val endpointIDType: PushEndpointIDType
) {

    /**
     * Both directions share mapper, so a JSON produced by toJson is read back by fromJson
     * with identical naming rules; required fields missing from the input fail deserialization
     * rather than defaulting.
     */
    companion object {

        /**
         * Converts a Json string to a PushEndpointResponse.
         *
         * @param json   The json representation of the PushEndpointResponse.
         * @return                  the constructed object.
         */
        fun fromJson(json: String): PushEndpointResponse =
            mapper.readValue(json, object : TypeReference<PushEndpointResponse>() {})
    }

    /**
     * Serialized the object to Json.
     *
     * @return a string containing the object encoded as JSON.
     */
    fun toJson(): String = mapper.writeValueAsString(this)
}
