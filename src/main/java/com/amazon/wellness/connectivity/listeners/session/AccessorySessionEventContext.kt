/*
 * Payload for an accessory session event; payloadType defaults to "AccessorySessionEvent", and the
 * accessory id and status context may be null.
 */
package com.amazon.wellness.connectivity.listeners.session

import com.amazon.wellness.connectivity.listeners.AccessorySessionStatusContext
import com.amazon.wellness.connectivity.reactNative.AccessoryId

data class AccessorySessionEventContext(
    val payloadType: String? = "AccessorySessionEvent",
    val accessory: AccessoryId?,
    val payloadValue: AccessorySessionStatusContext?,
)
