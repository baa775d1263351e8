package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Accessory that has been removed or added.
 * 
 * @param identifier Unique identifier for an accessory. eg BT mac addr or USB serial number
 * @param name Display name for the accessory.
 * @param transport Device transport type e.g. BT, USB
 */
data class DeviceChangeEventAccessory(
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val identifier: String,
    val name: String? = null,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val transport: String
)
