package com.amazon.wellness.connectivity.listeners

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Container object for the information associated with an accessory session status,
 * with the session status as a string.
 */
data class AccessorySessionStatusContext(
        @get:JsonProperty("isKnownAccessory")
        val isKnownAccessory: Boolean,
        val needsSetup: Boolean,
        @get:JsonProperty("isFlaggedForAttention")
        val isFlaggedForAttention: Boolean,
        val sessionStatus: String)
