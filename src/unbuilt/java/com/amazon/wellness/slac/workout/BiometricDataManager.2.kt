/*
 * Turns live fitness samples, stream state changes and band status changes into
 * BiometricUpdateEvent values and sends them to registered listeners. Each decoded sample updates
 * the cached heart rate in BiometricDataCacheManager, and the zone is then recomputed from
 * userMaxHeartRate. That value starts at 190 and can be replaced through setWorkoutBaseLevel. A
 * STOP stream status clears the cache and resets the zone before listeners are told. Listeners are
 * kept in a plain list and called synchronously in the order they registered.
 */
package com.amazon.wellness.slac.workout

import com.amazon.alexa.accessory.protocol.Fitness.LiveFitnessData
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.slac.devices.BandStatus

private const val LOG_TAG = "SlacBiometricDataManager"
private const val SUBTAG = "[BiometricDataManager]"
private const val DEFAULT_AGE = 30
private const val INTENSITY_REFERENCE_NUMBER = 220
private const val MODERATE_INTENSITY_FRACTION = 0.5
private const val HIGH_INTENSITY_FRACTION = 0.7

/**
 * Encapsulates all the abilities to process real-time biometric data from a peripheral to present in a UI.
 */
class BiometricDataManager {

    private val dataCacheManager: BiometricDataCacheManager
    private val dataDecoder: LiveFitnessDataDecoder
    private val biometricDataListeners: MutableList<BiometricUpdateListener>
    private var currentHeartRateZone: LiveHRIntensity? = LiveHRIntensity.UNKNOWN
    /**
     * Defaults to 220 minus an assumed age of 30, which is 190 bpm, until setWorkoutBaseLevel
     * supplies a value.
     */
    private var userMaxHeartRate = INTENSITY_REFERENCE_NUMBER - DEFAULT_AGE

    init {
        dataCacheManager = BiometricDataCacheManager()
        dataDecoder = LiveFitnessDataDecoder()
        biometricDataListeners = ArrayList()
    }

    fun addBiometricUpdateListener(biometricUpdateListener: BiometricUpdateListener) {
        biometricDataListeners.add(biometricUpdateListener)
    }

    fun removeBiometricUpdateListener(biometricUpdateListener: BiometricUpdateListener) {
        biometricDataListeners.remove(biometricUpdateListener)
    }

    fun onStreamStatusChanged(streamStatus: StreamStatus) {
        AxleLog.info(LOG_TAG, "$SUBTAG $streamStatus isStreamStatus")
        if (streamStatus == StreamStatus.STOP) {
            //Clear any old data on stream stop event to have fresh data on next start session
            dataCacheManager.resetCache()
            // The zone is reset along with the cache so that HeartRateEvents sent after a failed
            // decode do not carry the previous session's zone.
            currentHeartRateZone = LiveHRIntensity.UNKNOWN
        }
        notifyBiometricDataObserver(BiometricUpdateEvent.FitnessDataStreamEvent(streamStatus))
    }

    fun onLiveFitnessSample(liveFitnessData: LiveFitnessData) {
        val fitnessDataResult = dataDecoder.decode(liveFitnessData)
        if (fitnessDataResult is LiveFitnessDataDecoder.DecodedDataResult.Success) {
            //Update Heart-rate value
            dataCacheManager.writeHeartRate(fitnessDataResult.beatsPerMinute)
            computeAndUpdateHeartRateZone()
        } else if (fitnessDataResult is LiveFitnessDataDecoder.DecodedDataResult.Failure) {
            AxleLog.warn(LOG_TAG, "$SUBTAG Failed to decode fitness data: ${fitnessDataResult.error}")
        }
        // Listeners are notified even when decoding fails; they then receive the heart rate and
        // zone already in the cache.
        notifyBiometricDataObserver(BiometricUpdateEvent.HeartRateEvent(dataCacheManager.heartRate, currentHeartRateZone)
        )
    }

    fun setWorkoutBaseLevel(userMaxHeartRate: Int) {
        this.userMaxHeartRate = userMaxHeartRate
    }

    fun onDeviceEvent(bandStatus: BandStatus) {
        AxleLog.info(LOG_TAG, "$SUBTAG $bandStatus BandStatus")
        notifyBiometricDataObserver(BiometricUpdateEvent.DeviceEvent(bandStatus))
    }

    /**
     * With the default maximum of 190, a rate below 95 bpm is LOW, 133 bpm and above is HIGH, and
     * 95 to 132 is MEDIUM. A new maximum takes effect on the next sample, not at once.
     */
    private fun computeAndUpdateHeartRateZone() {
        val heartRateZone: LiveHRIntensity = when {
            dataCacheManager.heartRate.toDouble() < userMaxHeartRate * MODERATE_INTENSITY_FRACTION -> {
                LiveHRIntensity.LOW
            }
            dataCacheManager.heartRate.toDouble() >= userMaxHeartRate * HIGH_INTENSITY_FRACTION -> {
                LiveHRIntensity.HIGH
            }
            else -> {
                LiveHRIntensity.MEDIUM
            }
        }
        currentHeartRateZone = heartRateZone
    }

    private fun notifyBiometricDataObserver(event: BiometricUpdateEvent) {
        for (biometricDataListener in biometricDataListeners) {
            biometricDataListener.onBiometricEventUpdate(event)
        }
    }
}
