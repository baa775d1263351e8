package com.amazon.axle.vbc.bodymodel.filament.data

/**
 * The camera angle information: eye position, center position and up vector.
 */
data class FilamentCameraAngleParams(
    val eyeX: Double,
    val eyeY: Double,
    val eyeZ: Double,
    val centerX: Double,
    val centerY: Double,
    val centerZ: Double,
    val upX: Double,
    val upY: Double,
    val upZ: Double
)
