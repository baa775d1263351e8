/*
 * Holds one set of camera2 capture-result values (exposure, focus, white balance, sensor, lens,
 * face detection, scene mode) plus an ambient-light lux reading; every property is nullable.
 */
package com.amazon.axle.vbc.twirl

import android.hardware.camera2.params.MeteringRectangle
import android.util.Range

/**
 * Most properties are var and can be set after construction, but hyperfocal distance and lux are
 * val and fixed once built; the three region arrays default to empty arrays, while every other
 * property defaults to null.
 */
data class CaptureResultParams(
    var controlAEMode: Int? = null,
    var controlAELock: Boolean? = null,
    var controlAEState: Int? = null,
    var controlAERegions: Array<MeteringRectangle>? = emptyArray(),
    var controlAETargetFPSRange: Range<Int>? = null,
    var controlAEExposureCompensation: Int? = null,
    var controlAFState: Int? = null,
    var controlAFRegions: Array<MeteringRectangle>? = emptyArray(),
    var controlAWBMode: Int? = null,
    var controlAWBLock: Boolean? = null,
    var controlAWBState: Int? = null,
    var controlAWBRegions: Array<MeteringRectangle>? = emptyArray(),
    var sensorSensitivity: Int? = null,
    var sensorExposureTime: Long? = null,
    var sensorFrameDuration: Long? = null,
    val lensInfoHyperfocalDistance: Float? = null,
    var lensFocusDistance: Float? = null,
    var statisticsFaceDetectMode: Int? = null,
    var controlSceneMode: Int? = null,
    val alsLuxValue: Float? =null
)
