package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A model object which represents the device metadata and application.
 */
data class PushRegistrationEndpoint(

    /**
     * Corresponds to 'application'.
     */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val application: PushApplication,

    /**
     * Corresponds to 'applicationMetadata'.
     */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val applicationMetadata: PushApplicationMetadata,

    /**
     * Corresponds to 'channel'.
     */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val channel: PushChannel,

    /**
     * Corresponds to 'deviceMetadata'.
     */
    @field:JsonProperty(required = true)
    @get:JsonProperty(required = true)
    val deviceMetadata: PushDeviceMetadata,

    /**
     * Serialized as 'endpointId'.
     */
    @field:JsonProperty("endpointId")
    @get:JsonProperty("endpointId")
    val endpointID: String? = null,

    /**
     * Serialized as 'endpointIdType'.
     */
    @field:JsonProperty("endpointIdType")
    @get:JsonProperty("endpointIdType")
    val endpointIDType: PushEndpointIDType? = null
)
