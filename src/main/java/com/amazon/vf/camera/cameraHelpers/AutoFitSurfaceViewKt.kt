@file:JvmName("AutoFitSurfaceViewKt")

package com.amazon.vf.camera.cameraHelpers

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.view.Display

/**
 * Returns the width and height of the display as a [SmartSize] value.
 */
fun getDisplaySmartSize(display: Display): SmartSize {
    val outPoint = Point()
    display.getRealSize(outPoint)
    return SmartSize(outPoint.x, outPoint.y)
}

fun <T> getPreviewOutputSize(display: Display, characteristics: CameraCharacteristics, deviceSettings: CaptureDeviceSettings, targetClass: Class<T>): SmartSize {
    // Find which is smaller: screen or the preset size
    val screenSize = getDisplaySmartSize(display)
    // The preset is the cap when the screen reaches it on either side; otherwise the screen size
    // is the cap.
    val hdScreen = screenSize.long >= deviceSettings.preset.long || screenSize.short >= deviceSettings.preset.short
    val maxSize = if (hdScreen) deviceSettings.preset else screenSize

    // Use the target class to determine supported sizes
    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    assert(StreamConfigurationMap.isOutputSupportedFor(targetClass))

    val allSizes = config.getOutputSizes(targetClass)

    // Sorted by pixel area, the first size covering the cap on both sides is the smallest adequate
    // one; if none qualifies, the largest is used.
    val validSizes = allSizes.sortedWith(Comparator { p1, p2 -> (p1.height * p1.width).compareTo(p2.height * p2.width) }).map { SmartSize(it.width, it.height) }
    return validSizes.firstOrNull { it.long >= maxSize.long && it.short >= maxSize.short } ?: validSizes.last()
}
