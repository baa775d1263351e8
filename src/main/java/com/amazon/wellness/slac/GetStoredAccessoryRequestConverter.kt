/*
 * Adapts GetStoredAccessoryRequest to the MessageConverter contract, parsing payload strings into
 * requests and writing them back with the mapper the request's own toJson and fromJson use.
 */
package com.amazon.wellness.slac

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Serializes and deserializes GetStoredAccessoryRequest objects for the message bus.
 * The typeTag identifies this message type.
 */
class GetStoredAccessoryRequestConverter : MessageConverter<GetStoredAccessoryRequest> {
    override var typeTag = "GetStoredAccessoryRequest-03a6e35b75e736e6b824a90f99d212ae5fd0e4d444870ddbe1f179c63ee66b99"

    @Throws(JsonProcessingException::class)
    override fun deserialize(payload: String): GetStoredAccessoryRequest =
        mapper.readValue(payload, object : TypeReference<GetStoredAccessoryRequest>() {})

    override fun serialize(payload: GetStoredAccessoryRequest): String =
        mapper.writeValueAsString(payload)
}
