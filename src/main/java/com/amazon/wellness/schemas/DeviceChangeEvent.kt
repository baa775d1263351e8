package com.amazon.wellness.schemas

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Top-level type definition of DeviceChangeEvent.
 * 
 * @param accessory Accessory that has been removed or added.
 * @param deviceSerialNumber Device that has been removed or added.
 * @param deviceType Device type.
 * @param name Name of the change event. Enum - Add or Remove.
 */
data class DeviceChangeEvent(
    val accessory: DeviceChangeEventAccessory? = null,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val deviceSerialNumber: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val deviceType: String,
    @field:JsonProperty(required = true) @get:JsonProperty(required = true) val name: DeviceChangeEventName
) {
    /**
     * @return JSON instance for DeviceChangeEvent
     */
    @Throws(JsonProcessingException::class)
    fun toJson(): String {
        // Fields marked required are still written when null is impossible; the optional accessory
        // is written as null unless the shared mapper is set to omit nulls.
        return mapper.writeValueAsString(this)
    }

    companion object {
        /**
         * Create a POJO DeviceChangeEvent from JSON file.
         */
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String): DeviceChangeEvent {
            // Reading fails with a JsonProcessingException when deviceSerialNumber, deviceType or
            // name is absent, or when name is not "Add" or "Remove".
            return mapper.readValue<DeviceChangeEvent>(json, object : TypeReference<DeviceChangeEvent>() {});
        }
        
    }
}
