package com.amazon.wellness.connectivity.listeners

/**
 * Data class containing the complete accessory session status information.
 *
 * @property isKnownAccessory Whether this accessory is recognized by the system
 * @property needsSetup Whether the accessory requires additional setup steps
 * @property isFlaggedForAttention Whether the accessory is flagged for attention
 * @property sessionStatus The session status
 */
data class AccessorySessionStatus(
    val isKnownAccessory: Boolean,
    val needsSetup: Boolean,
    val isFlaggedForAttention: Boolean,
    val sessionStatus: SessionStatus
)
