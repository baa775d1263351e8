/*
 * Lets the message bus carry LiveFitnessCapabilityInvalidated by turning it into JSON text and
 * back. It uses the same shared mapper as the data class's own toJson and fromJson, so both paths
 * give the same format.
 */
package com.amazon.wellness.connectivity

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.readValue

class LiveFitnessCapabilityInvalidatedConverter: MessageConverter<LiveFitnessCapabilityInvalidated> {

    /**
     * The bus uses this tag to pick this converter for a payload; it is the type name with a fixed
     * suffix.
     */
    override var typeTag = "LiveFitnessCapabilityInvalidated-7eea9b43f3fa641578cb899c55a0489b4597262089943b7aa6cab8cd47d31d2b"

    override fun deserialize(payload: String): LiveFitnessCapabilityInvalidated = mapper.readValue(payload, object: TypeReference<LiveFitnessCapabilityInvalidated>() {})

    override fun serialize(payload: LiveFitnessCapabilityInvalidated): String = mapper.writeValueAsString(payload)
}
