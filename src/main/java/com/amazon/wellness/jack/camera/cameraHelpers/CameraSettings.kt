/*
 * Bundles capture-device settings, output settings and a mock flag; toString leaves out the mock
 * flag.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

class CameraSettings {
    var isMockMode: Boolean = false
    var captureDevice = CaptureDeviceSettings()
    var output = OutputSettings()

    override fun toString(): String {
        return "$captureDevice,$output"
    }
}
