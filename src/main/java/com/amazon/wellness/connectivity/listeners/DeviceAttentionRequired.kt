package com.amazon.wellness.connectivity.listeners

/**
 * Sealed, so a `when` over it must cover only these two cases.
 */
sealed class DeviceAttentionRequired {

    /**
     * Indicates when the device signals that interaction is
     * required from the user.
     *
     * @param timestampMs the required attention time (milliseconds)
     */
    data class AttentionIsRequired(
        val timestampMs: Long
    ) : DeviceAttentionRequired()

    /**
     * Indicates that the device currently requires no attention from the user.
     */
    object AttentionIsNotRequired : DeviceAttentionRequired()
}
