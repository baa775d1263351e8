@file:JvmName("NormalMapLightsKt")

package com.amazon.axle.vbc.bodymodel.filament

import com.amazon.axle.vbc.bodymodel.model.Vector

/**
 * Scene-space positions shared by the three lights in NormalMapLights.
 */
internal val floorSpotPosition = Vector(2.531f, 0.644f, 3.485f)
internal val directionalRightOfCameraPosition = Vector(3.004f, 1.490f, -2.740f)
internal val overheadSpotPosition = Vector(-2.000f, 3.000f, 1.281f)
/**
 * Every light is built with this same direction, pointing straight down.
 */
internal val lightDirection = Vector(0f, -1f, 0f)
