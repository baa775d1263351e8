/*
 * Creates a camera with a fixed exposure and a fixed view. It looks from (0, 1.55, 2.70) toward a
 * point on the vertical axis below the eye, with +Y as up.
 */
@file:JvmName("StandardCameraKt")

package com.amazon.axle.vbc.bodymodel.filament

import com.amazon.axle.vbc.bodymodel.filament.data.FilamentCameraAngleParams
import com.amazon.axle.vbc.bodymodel.filament.data.FilamentCameraParams
import com.google.android.filament.Camera
import com.google.android.filament.Engine

private val defaultCameraParams = FilamentCameraParams(
    aperture = 16.0f,
    shutterSpeed = 1f / 125f,
    sensitivity = 100.0f
)

private val defaultCameraAngles = run {
    val lookZ = 2.70
    val lookY = 1.55
    val degrees = 13.5
    // The value named eyeZ is used as centerY below: 1.55 − tan(13.5°) × 2.70 ≈ 1.55 − 0.648 ≈
    // 0.902. The camera therefore looks down at 13.5 degrees toward (0, 0.902, 0).
    val eyeZ = lookY - Math.tan(Math.toRadians(degrees)) * lookZ

    FilamentCameraAngleParams(eyeX = 0.0, eyeY = lookY, eyeZ = lookZ, centerX = 0.0, centerY = eyeZ, centerZ = 0.0, upX = 0.0, upY = 1.0, upZ = 0.0)
}

fun standardCamera(engine: Engine): Camera = engine.createCamera().apply {
    setExposure(defaultCameraParams.aperture, defaultCameraParams.shutterSpeed, defaultCameraParams.sensitivity)

    lookAt(
        defaultCameraAngles.eyeX,
        defaultCameraAngles.eyeY,
        defaultCameraAngles.eyeZ,
        defaultCameraAngles.centerX,
        defaultCameraAngles.centerY,
        defaultCameraAngles.centerZ,
        defaultCameraAngles.upX,
        defaultCameraAngles.upY,
        defaultCameraAngles.upZ
    )
}
