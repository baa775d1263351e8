/*
 * Holds one capture's camera and motion readings and converts them into a React Native map. Null
 * scalar readings are left out of the map rather than written as null.
 */
package com.amazon.axle.vbc.twirl.data

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap

data class CameraMetadata(
    private val iso: Double?,
    private val aperture: Double?,
    private val exposureDurationSeconds: Double?,
    private val lowLightMode: Boolean?,
    private val gyroscopeAverages: CaptureGyroscopeAverages,
    val gyroscopeAveragesDurationMs: Int,
    private val orientation: CaptureOrientationMetadata,
    private val captureDuration: Long?
) {
    fun toEvent(): WritableMap = Arguments.createMap().apply {
        iso?.let {
            putDouble("iso", it)
        }
        aperture?.let {
            putDouble("aperture", it)
        }
        exposureDurationSeconds?.let {
            putDouble("exposureDurationSeconds", it)
        }
        lowLightMode?.let {
            putBoolean("lowLightMode", it)
        }
        // The Long is widened to a double because WritableMap has no long put.
        captureDuration?.let {
            putDouble("captureDuration", it.toDouble())
        }

        // The nested capture map is always written and combines gyroscope averages, orientation
        // data and the averaging time.
        putMap("capture", Arguments.createMap().apply {
            putMap("avgRaw", gyroscopeAverages.toEvent())
            putMap("orientationMetadata", orientation.toEvent())
            putInt("avgCalcDurationMs", gyroscopeAveragesDurationMs)
        })
    }
}
