/*
 * Plugs ActivitySummaryDataSiloRefreshRequest into the message bus by pairing a type tag with JSON
 * conversion through the same mapper the data class uses.
 */
package com.amazon.wellness.slac

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.type.TypeReference

class ActivitySummaryDataSiloRefreshRequestConverter : MessageConverter<ActivitySummaryDataSiloRefreshRequest> {
    /**
     * The tag is a literal, and because it is declared var it can be reassigned after
     * construction.
     */
    override var typeTag = "ActivitySummaryDataSiloRefreshRequest-41826fae512502652b19ca330bd931961162015bbb3f9fbc028e82cc8e8ace9b"
    override fun deserialize(payload: String): ActivitySummaryDataSiloRefreshRequest = mapper.readValue(payload, object : TypeReference<ActivitySummaryDataSiloRefreshRequest>() {})
    override fun serialize(payload: ActivitySummaryDataSiloRefreshRequest): String = mapper.writeValueAsString(payload)
}
