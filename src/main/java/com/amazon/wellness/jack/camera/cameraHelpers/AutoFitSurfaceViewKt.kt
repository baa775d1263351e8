/*
 * Picks camera output sizes from the display's real pixel size and a device preset.
 * getPreviewOutputSize reads the screen size through getDisplaySmartSize. It takes the preset when
 * the screen reaches it on either dimension, and the screen size otherwise. It then searches the
 * camera's supported sizes for the target class in ascending area order.
 */
@file:JvmName("AutoFitSurfaceViewKt")

package com.amazon.wellness.jack.camera.cameraHelpers

import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.params.StreamConfigurationMap
import android.view.Display

fun getDisplaySmartSize(
    display: Display
): SmartSize {
    val outPoint = Point()
    display.getRealSize(outPoint)

    return SmartSize(outPoint.x, outPoint.y)
}

fun <T> getPreviewOutputSize(
    display: Display,
    characteristics: CameraCharacteristics,
    deviceSettings: CaptureDeviceSettings,
    targetClass: Class<T>,
): SmartSize {

    // Find which is smaller: screen or the device preset size
    val screenSize = getDisplaySmartSize(display)
    // Because this is an OR, matching either preset dimension is enough to choose the preset over
    // the screen size.
    val hdScreen = (screenSize.long >= deviceSettings.preset.long || screenSize.short >= deviceSettings.preset.short)
    var chosenSmartSize: SmartSize
    if (hdScreen) {
        chosenSmartSize = deviceSettings.preset
    } else {
        chosenSmartSize = screenSize
    }

    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!

    // Get available preview sizes
    assert(StreamConfigurationMap.isOutputSupportedFor(targetClass))
    val allSizes = config.getOutputSizes(targetClass)

    // Sizes are sorted ascending by width times height, so the first match below is the smallest
    // qualifying size. If none qualifies, the largest-area size is returned instead.
    val validSizes: List<SmartSize> = allSizes
        .sortedWith { val1, val2 -> compareValues(val1.height * val1.width, val2.height * val2.width) }
        .map{ size -> SmartSize(size.width, size.height) }

    // Then, get the smallest output size that is at least as large as the chosen size
    return validSizes.firstOrNull { (it.long >= chosenSmartSize.long) && (it.short >= chosenSmartSize.short) } ?: validSizes.last()
}
