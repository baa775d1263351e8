/*
 * Lets the message bus carry GetStoredAccessoryResponse values, reading and writing payload
 * strings with the mapper the response class uses, so serialize(r) matches r.toJson().
 */
package com.amazon.wellness.slac

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

/**
 * Serializes and deserializes GetStoredAccessoryResponse objects for the message bus.
 * The typeTag identifies this message type.
 */
class GetStoredAccessoryResponseConverter : MessageConverter<GetStoredAccessoryResponse> {
    override var typeTag = "GetStoredAccessoryResponse-90a5921277d27a7076e76211e17f30859f2e3519eedb3c22e0076461e3802351"

    /**
     * Follows the response's rules: a missing name fails with JsonProcessingException, and a
     * missing accessory becomes null.
     */
    @Throws(JsonProcessingException::class)
    override fun deserialize(payload: String): GetStoredAccessoryResponse =
        mapper.readValue(payload, object : TypeReference<GetStoredAccessoryResponse>() {})

    override fun serialize(payload: GetStoredAccessoryResponse): String =
        mapper.writeValueAsString(payload)
}
