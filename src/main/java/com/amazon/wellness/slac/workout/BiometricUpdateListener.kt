package com.amazon.wellness.slac.workout

/**
 * Notifies updates to the users registered for receiving biometric data changes.
 */
interface BiometricUpdateListener {
    /**
     * The parameter is nullable, although BiometricDataManager always passes a non-null event.
     */
    fun onBiometricEventUpdate(update: BiometricUpdateEvent?)
}
