/*
 * Plugs ActivityWorkoutDataSiloRefreshRequest into the message bus by pairing a type tag with JSON
 * conversion through the same mapper the data class uses.
 */
package com.amazon.wellness.slac

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.type.TypeReference

class ActivityWorkoutDataSiloRefreshRequestConverter : MessageConverter<ActivityWorkoutDataSiloRefreshRequest> {
    /**
     * The tag is a literal, and because it is declared var it can be reassigned after
     * construction.
     */
    override var typeTag = "ActivityWorkoutDataSiloRefreshRequest-01946d5bf28df9ed17bd3f478fc4a0da0ae1224847d648a75eb95e09b2ead9b3"
    override fun deserialize(payload: String): ActivityWorkoutDataSiloRefreshRequest = mapper.readValue(payload, object : TypeReference<ActivityWorkoutDataSiloRefreshRequest>() {})
    override fun serialize(payload: ActivityWorkoutDataSiloRefreshRequest): String = mapper.writeValueAsString(payload)
}
