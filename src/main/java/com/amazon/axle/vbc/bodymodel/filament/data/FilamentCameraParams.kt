package com.amazon.axle.vbc.bodymodel.filament.data

/**
 * The camera exposure information: aperture, shutter speed and sensitivity.
 */
data class FilamentCameraParams(
    val aperture: Float,
    val shutterSpeed: Float,
    val sensitivity: Float
)
