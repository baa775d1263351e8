/*
 * Converts ActivityWorkoutSessionEvent to and from JSON text for a MessageConverter. Both
 * directions go through the shared mapper, so its naming and enum settings apply here too.
 */
package com.amazon.wellness.slac

import com.amazon.wellness.platform.messagebus.MessageConverter
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.type.TypeReference

class ActivityWorkoutSessionEventConverter() : MessageConverter<ActivityWorkoutSessionEvent> {
    /**
     * Fixed tag string exposed through the overridden typeTag property. It is a var, so it can be
     * reassigned.
     */
    override var typeTag = "ActivityWorkoutSessionEvent-a7e1e2c1214d78fbe8666dc5da6f0fb5a5975d3367118ae9b1cff1d5d9b9f78a"

    @Throws(JsonProcessingException::class)
    override fun deserialize(payload: String): ActivityWorkoutSessionEvent
        = mapper.readValue(payload, object: TypeReference<ActivityWorkoutSessionEvent>() {})

    override fun serialize(payload: ActivityWorkoutSessionEvent): String =
        mapper.writeValueAsString(payload)
}
