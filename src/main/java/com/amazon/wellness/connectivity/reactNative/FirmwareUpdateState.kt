package com.amazon.wellness.connectivity.reactNative

/**
 * state holds the string form, which differs in casing from the constant name.
 */
enum class FirmwareUpdateState(val state: String) {
    IDLE("Idle"),
    IN_PROGRESS("InProgress"),

    // Firmware update completed with success
    COMPLETED("Completed"),

    // Firmware update completed with error
    COMPLETED_WITH_ERROR("CompletedWithError"),

    // Unknown state
    UNKNOWN("Unknown")
}
