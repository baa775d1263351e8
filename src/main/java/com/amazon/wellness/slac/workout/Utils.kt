/*
 * Works out which workout capabilities the band can provide right now.
 * mapWorkoutRequiredCapabilities reads the last known band status once and passes it to one
 * private check per requested capability. Each check fills only its matching field of a fresh
 * WorkoutRequiredCapabilityStatus, so fields for capabilities that were not requested or are not
 * handled stay null. Both checks read shared state held in SlacShared and ConnectivityShared, so
 * the results reflect whatever those handlers last recorded.
 */
package com.amazon.wellness.slac.workout

import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.configuration.LiveFitnessStatus
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.slac.SlacShared
import com.amazon.wellness.slac.devices.BandStatus

private const val LOG_TAG: String = "WorkoutUtils"

// The low battery level for Workout
private const val WORKOUT_LOW_BATTERY_LEVEL = 10

/**
 * A utility to map individual required workout capability to it's capability status: AVAILABLE, UNAVAILABLE, NOT SUPPORTED
 */
fun mapWorkoutRequiredCapabilities(workoutRequiredCapabilities: List<WorkoutRequiredCapability>):
        WorkoutRequiredCapabilityStatus {
    val deviceBandStatus = SlacShared.deviceStatusDataHandler.lastUpdatedBandStatus
    val workoutRequiredCapabilityStatus = WorkoutRequiredCapabilityStatus()
    for (capability in workoutRequiredCapabilities) {
        when (capability) {
            WorkoutRequiredCapability.SupportsLiveHeartRate -> {
                workoutRequiredCapabilityStatus.supportsLiveHeartRate =
                    getSupportsLiveHeartRateCapabilityStatus(deviceBandStatus)
            }
            WorkoutRequiredCapability.DeviceBatteryAboveThreshold -> {
                workoutRequiredCapabilityStatus.deviceBatteryAboveThreshold =
                    getDeviceBatteryAboveThresholdCapabilityStatus(deviceBandStatus)
            }
            else -> {
                // SupportsPoints is the only enum value that reaches this branch, and its field in
                // the result stays null.
                AxleLog.info(
                    LOG_TAG,
                    "Received unhandled workout capability ${WorkoutRequiredCapability.SupportsPoints.name}, ignoring"
                )
            }
        }
    }
    AxleLog.info(LOG_TAG, "WorkoutRequiredCapabilityStatus: supportsLiveHeartRate: " +
            "${workoutRequiredCapabilityStatus.supportsLiveHeartRate}, deviceBatteryAboveThreshold: " +
            "${workoutRequiredCapabilityStatus.deviceBatteryAboveThreshold}")
    return workoutRequiredCapabilityStatus
}

/**
 * Phone-side live fitness support is checked first, so an unsupported phone gives NOT_SUPPORTED
 * whatever the band state; otherwise only a CONNECTED band is AVAILABLE, and any other or null
 * status is UNAVAILABLE.
 */
private fun getSupportsLiveHeartRateCapabilityStatus(deviceBandStatus: BandStatus?): CapabilityStatus {
    return if (ConnectivityShared.liveFitnessSupport.supportsLiveFitness() == LiveFitnessStatus.SUPPORTED) {
        if (deviceBandStatus == BandStatus.CONNECTED) {
            CapabilityStatus.AVAILABLE
        } else {
            CapabilityStatus.UNAVAILABLE
        }
    } else {
        CapabilityStatus.NOT_SUPPORTED
    }
}

private fun getDeviceBatteryAboveThresholdCapabilityStatus(deviceBandStatus: BandStatus?): CapabilityStatus {
    val batteryPercent: Double? = SlacShared.deviceDataHandler.lastUpdatedBatteryLevel
    return if (deviceBandStatus == BandStatus.CONNECTED && batteryPercent != null) {
        // The battery level is truncated before the comparison, so 10.9 percent becomes 10 and is
        // UNAVAILABLE while 11.0 is AVAILABLE; a band that is not connected or an unknown battery
        // level reports NOT_SUPPORTED.
        if (batteryPercent.toInt() > WORKOUT_LOW_BATTERY_LEVEL) {
            CapabilityStatus.AVAILABLE
        } else {
            CapabilityStatus.UNAVAILABLE
        }
    } else {
        CapabilityStatus.NOT_SUPPORTED
    }
}
