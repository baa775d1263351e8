/*
 * Plugs LiveHeartRateAgeRequest into the message bus. Deserialize parses a payload string and
 * serialize writes one, both through the same mapper as the request's toJson and fromJson.
 */
package com.amazon.wellness.slac

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Serializes and deserializes LiveHeartRateAgeRequest objects for the message bus.
 * The typeTag identifies this message type.
 */
class LiveHeartRateAgeRequestConverter : MessageConverter<LiveHeartRateAgeRequest> {
    /**
     * The tag begins with the type name and is distinct from the response converter's tag.
     */
    override var typeTag = "LiveHeartRateAgeRequest-05de6610243a61b10a891fd9556054f38c4fb64301afebab0d59e4b7b876db7c"

    @Throws(JsonProcessingException::class)
    override fun deserialize(payload: String): LiveHeartRateAgeRequest =
        mapper.readValue(payload, object : TypeReference<LiveHeartRateAgeRequest>() {})

    override fun serialize(payload: LiveHeartRateAgeRequest): String =
        mapper.writeValueAsString(payload)
}
