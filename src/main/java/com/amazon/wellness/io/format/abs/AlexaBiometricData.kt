/*
 * Holds the distinct events read from one biometric data stream.
 */
package com.amazon.wellness.io.format.abs

public data class AlexaBiometricData(
    val events: Set<Event>
)
