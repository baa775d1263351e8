/*
 * Carries LiveHeartRateAgeResponse over the message bus, parsing and writing payload strings with
 * the same mapper the response class uses for toJson and fromJson.
 */
package com.amazon.wellness.slac

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Serializes and deserializes LiveHeartRateAgeResponse objects for the message bus.
 * The typeTag identifies this message type.
 */
class LiveHeartRateAgeResponseConverter : MessageConverter<LiveHeartRateAgeResponse> {
    override var typeTag = "LiveHeartRateAgeResponse-328f77c5fe1633c592df6ae805a3f5df4486325817c0f13809edce6991514533"

    /**
     * No property is required here, so a payload such as {} parses to a response whose age is
     * null.
     */
    @Throws(JsonProcessingException::class)
    override fun deserialize(payload: String): LiveHeartRateAgeResponse =
        mapper.readValue(payload, object : TypeReference<LiveHeartRateAgeResponse>() {})

    override fun serialize(payload: LiveHeartRateAgeResponse): String =
        mapper.writeValueAsString(payload)
}
