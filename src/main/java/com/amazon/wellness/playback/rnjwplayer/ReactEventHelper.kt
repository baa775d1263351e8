/*
 * Sends player events from native code to JavaScript through RCTEventEmitter, addressed by a
 * view's tag. Every payload carries a "message" string, followed by any extra key/value pairs,
 * each stored according to its runtime type.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

fun ReactContext.emitReactEventWithEnum(
    id: Int,
    event: RNJWPlayerViewEvent,
    additionalArgs: List<Pair<String, Any?>> = emptyList(),
) {
    // The enum's name is passed only when it overrides the default. Otherwise emitReactEvent
    // builds "top" plus raw. messageString always stays at its default of "on" plus raw.
    if (event.emittedEventName != null) {
        emitReactEvent(
            eventTag = id,
            eventName = event.raw,
            emittedEventName = event.emittedEventName,
            additionalArgs = additionalArgs,
        )
    } else {
        emitReactEvent(
            eventTag = id,
            eventName = event.raw,
            additionalArgs = additionalArgs,
        )
    }
}

fun ReactContext.emitReactEvent(
    eventTag: Int,
    eventName: String,
    messageString: String = "on$eventName",
    emittedEventName: String = "top$eventName",
    additionalArgs: List<Pair<String, Any?>> = emptyList(),
) {
    // Example: eventName "Time" with no arguments sends receiveEvent(tag, "topTime", {message:
    // "onTime"}).
    getJSModule(RCTEventEmitter::class.java).receiveEvent(
        eventTag,
        emittedEventName,
        Arguments.createMap().apply {
            putString("message", messageString)
            // Values of any other type, such as Long or Float, match no branch and are silently
            // left out. An extra key named "message" is written after the default and replaces it.
            additionalArgs.forEach { (key, value) ->
                when (value) {
                    is String -> putString(key, value)
                    is Boolean -> putBoolean(key, value)
                    is Double -> putDouble(key, value)
                    is Int -> putInt(key, value)
                    is WritableArray -> putArray(key, value)
                    is WritableMap -> putMap(key, value)
                    null -> putNull(key)
                }
            }
        },
    )
}
