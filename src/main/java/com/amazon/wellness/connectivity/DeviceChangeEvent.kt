/*
 * Carries one device add-or-remove event and converts it to and from JSON through the
 * package-level mapper. deviceSerialNumber, deviceType and name are required, while accessory may
 * be absent and then stays null.
 */
package com.amazon.wellness.connectivity

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * Each required property is annotated on both the field and the getter, so the requirement applies
 * to reading and writing alike.
 */
data class DeviceChangeEvent (
    val accessory: DeviceChangeEventAccessory? = null,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val deviceSerialNumber: kotlin.String, 
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val deviceType: kotlin.String, 
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val name: DeviceChangeEventName
) {

companion object {
    @Throws(JsonProcessingException::class)
    fun fromJson(json: kotlin.String): DeviceChangeEvent {
        val deviceChangeEvent: DeviceChangeEvent = mapper.readValue(json)
        return deviceChangeEvent
    }

}

    /**
     * Uses the same mapper as fromJson, so its output can be read back by it.
     */
    @Throws(JsonProcessingException::class)
    fun toJson(): kotlin.String {
        val json: kotlin.String = mapper.writeValueAsString(this)
        return json
    }
}
