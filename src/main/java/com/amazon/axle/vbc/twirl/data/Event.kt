/*
 * Base for events sent to React Native: subclasses build the map in toMap, and callers use
 * toEvent, which logs any exception and returns an empty map instead.
 */
package com.amazon.axle.vbc.twirl.data

import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

abstract class Event {

    fun toEvent(): WritableMap {
        return try {
            toMap()
        } catch (e: Exception) {
            AxleLog.error("TwirlEvent", "Failed to process event from Native", e)
            Arguments.createMap()
        }
    }

    abstract fun toMap(): WritableMap
}
