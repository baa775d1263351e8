/*
 * A MessageConverter that ties DeviceCapabilitiesInvalidated to its message bus channel. The fixed
 * typeTag identifies the type, and payloads are converted with the shared mapper, so the JSON
 * matches the data class's own toJson and fromJson.
 */
package com.amazon.wellness.connectivity

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.readValue

class DeviceCapabilitiesInvalidatedConverter : MessageConverter<DeviceCapabilitiesInvalidated> {
    override var typeTag: String = "DeviceCapabilitiesInvalidated-f722314c41f832fc9810585726563cf97974ad8f4cdd07cbc5871aef7a59184b"

    @Throws(JsonProcessingException::class)
    override fun deserialize(payload: String): DeviceCapabilitiesInvalidated {
        return mapper.readValue<DeviceCapabilitiesInvalidated>(payload)
    }

    override fun serialize(payload: DeviceCapabilitiesInvalidated): String {
        return mapper.writeValueAsString(payload)
    }
}
