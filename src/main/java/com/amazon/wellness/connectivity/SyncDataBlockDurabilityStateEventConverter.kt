/*
 * Lets the message bus carry SyncDataBlockDurabilityStateEvent, using the shared mapper for JSON
 * in both directions, so a payload keeps the "dataBlockId" key and the status format from the data
 * class annotations.
 */
package com.amazon.wellness.connectivity

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.module.kotlin.readValue

class SyncDataBlockDurabilityStateEventConverter: MessageConverter<SyncDataBlockDurabilityStateEvent> {

    /**
     * The bus matches this tag to pick this converter.
     */
    override var typeTag = "SyncDataBlockDurabilityStateEvent-f2d16e8c88e3e3cdd8b28f1aa182830ddd0ecc8e27ace3ebf86cb3b37ea56f26"

    override fun deserialize(payload: String): SyncDataBlockDurabilityStateEvent = mapper.readValue(payload, object : TypeReference<SyncDataBlockDurabilityStateEvent>() {})

    override fun serialize(payload: SyncDataBlockDurabilityStateEvent): String = mapper.writeValueAsString(payload)
}
