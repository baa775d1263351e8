/*
 * A message bus payload naming a device by an optional serial number and type. toJson and fromJson
 * use the shared Jackson mapper, which leaves null fields out when writing, so a missing field
 * reads back as null.
 */
package com.amazon.wellness.connectivity

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.readValue

/**
 * Object that represents a message in the Message Bus
 */
data class DeviceCapabilitiesInvalidated(
    val deviceSerialNumber: String? = null,
    val deviceType: String? = null
) {
    @Throws(JsonProcessingException::class)
    fun toJson() = mapper.writeValueAsString(this)

    companion object {
        @Throws(JsonProcessingException::class)
        fun fromJson(json: String) = mapper.readValue<DeviceCapabilitiesInvalidated>(json)
    }
}
