/*
 * Adapts SyncStateEvent to the message bus's MessageConverter, using the same package-level mapper
 * and therefore the same JSON shape as SyncStateEvent.toJson and fromJson.
 */
package com.amazon.wellness.connectivity

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.readValue

class SyncStateEventConverter : MessageConverter<SyncStateEvent> {
    override var typeTag: String =
        "SyncStateEvent-031d2a6e0d848c4efe2a7420d5ef4fb794b7de1e859a5d42479c56127586935c"

    @Throws(JsonProcessingException::class)
    override fun deserialize(payload: String): SyncStateEvent {
        return mapper.readValue(payload, object : TypeReference<SyncStateEvent>() {})
    }

    override fun serialize(payload: SyncStateEvent): String {
        return mapper.writeValueAsString(payload)
    }
}
