/*
 * The closed set of updates that BiometricDataManager delivers to listeners; every field is
 * nullable and defaults to null.
 */
package com.amazon.wellness.slac.workout

import com.amazon.wellness.slac.devices.BandStatus

/**
 * Generate these events when biometric data are updated from peripherals.
 */
sealed class BiometricUpdateEvent {
    data class DeviceEvent(val bandStatus: BandStatus? = null) : BiometricUpdateEvent()
    /**
     * Carries the cached heart rate together with the zone computed from it.
     */
    data class HeartRateEvent(
        val heartRate: Int? = null,
        val heartRateZone: LiveHRIntensity? = null
    ) : BiometricUpdateEvent()

    data class FitnessDataStreamEvent(val streamStatus: StreamStatus? = null) : BiometricUpdateEvent()
}
