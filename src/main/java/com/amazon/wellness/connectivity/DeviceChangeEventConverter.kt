/*
 * Plugs DeviceChangeEvent into the message bus by turning payload strings into events and back,
 * using the same mapper as the event's own JSON methods.
 */
package com.amazon.wellness.connectivity

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.module.kotlin.readValue

class DeviceChangeEventConverter : MessageConverter<com.amazon.wellness.connectivity.DeviceChangeEvent> {

    @Throws(JsonProcessingException::class)
    override fun deserialize(payload: kotlin.String): com.amazon.wellness.connectivity.DeviceChangeEvent {
        return mapper.readValue(payload)
    }

    override fun serialize(payload: com.amazon.wellness.connectivity.DeviceChangeEvent): kotlin.String {
        return mapper.writeValueAsString(payload)
    }

    /**
     * The tag starts with the type name followed by a fixed suffix. It is a var, so it can be
     * reassigned after construction.
     */
    override var typeTag: kotlin.String = "DeviceChangeEvent-2757c2ef9e8ae3e43191e00bcfc83deacc39100b4e3050de60434158fbe7e0dc"
}
