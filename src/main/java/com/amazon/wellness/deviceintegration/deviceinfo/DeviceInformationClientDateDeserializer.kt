package com.amazon.wellness.deviceintegration.deviceinfo

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import java.util.Date
import kotlin.math.roundToLong

/**
 * This class is specifically designed to deserialize
 * a double (seconds) into a Date object.
 * Without it, the default deserialization path
 * would yield a Double object instead of a Date object.
 */
internal class DeviceInformationClientDateDeserializer : JsonDeserializer<Date>() {

    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Date {
        // Seconds are scaled to milliseconds and rounded to the nearest one, so 1.5 becomes 1500
        // and 0.0004 becomes 0, the epoch.
        val millisecond = p.doubleValue * 1000
        return Date(millisecond.roundToLong())
    }
}
