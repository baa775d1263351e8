package com.amazon.wellness.playback.overlays.featureGating

/**
 * List of all Feature Names used by Playback UI that are using Feature Treatment. These names must
 * match the names configured in FGS.
 */
enum class FGSFeatureNames(val featureName: String) {
    WarningOverlayReconnectInstruction("WarningOverlayReconnectInstruction"),
    /**
     * Enum name and FGS name differ here; requests send featureName, not name.
     */
    DeviceConnectionImageTreatment("BiometricOverlayDeviceConnectionImage")
}
