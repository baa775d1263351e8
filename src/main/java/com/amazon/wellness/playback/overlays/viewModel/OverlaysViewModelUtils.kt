package com.amazon.wellness.playback.overlays.viewModel

import com.amazon.wellness.playback.overlays.data.DeviceSessionData
import com.amazon.wellness.playback.overlays.dataModel.BandStatus
import com.amazon.wellness.playback.overlays.dataModel.ConnectionOverlayState
import com.amazon.wellness.playback.overlays.dataModel.WristState
import com.amazon.wellness.playback.overlays.featureGating.FGSTreatment

/**
 * Calculates the current connection overlay state based on device status and heart rate data.
 *
 * @param deviceStatus Current device session data (connection and wrist state)
 * @param heartRate Current heart rate reading, null if not available
 * @return The appropriate connection overlay state for the UI
 */
fun calculateConnectionOverlayState(
    deviceStatus: DeviceSessionData?,
    heartRate: Int?
): ConnectionOverlayState {
    // A null deviceStatus falls to the else branch and yields NONE, so no overlay shows before
    // session data exists.
    return when (deviceStatus?.bandStatus) {
        BandStatus.CONNECTED -> {
            when {
                // Off-wrist is checked before heart rate, so a stale reading while off the wrist
                // still reports NOT_DETECTED.
                deviceStatus?.presence == WristState.OFF_WRIST -> ConnectionOverlayState.NOT_DETECTED
                // A connected band with no heart rate yet is treated as still calibrating; any
                // non-null value, including 0, counts as ready.
                heartRate != null -> ConnectionOverlayState.NONE
                else -> ConnectionOverlayState.CALIBRATING
            }
        }
        BandStatus.DISCONNECTED -> ConnectionOverlayState.DISCONNECTED
        // UNKNOWN maps to NONE so an unresolved band state never raises the connection overlay.
        BandStatus.UNKNOWN -> ConnectionOverlayState.NONE
        else -> ConnectionOverlayState.NONE
    }
}

/**
 * Maps the reconnect warning treatment from FGS treatment data to the UI model.
 *
 * @param treatment The feature gating service treatment for reconnect warnings
 * @return The mapped reconnect warning treatment for UI rendering
 */
fun mapReconnectWarningTreatment(treatment: FGSTreatment?): ReconnectWarningTreatment {
    // Null or any treatment other than T1 and T2 maps to UNKNOWN; callers pick their own fallback
    // for it.
    return when (treatment) {
        FGSTreatment.T1 -> ReconnectWarningTreatment.DOUBLE_PRESS_INSTRUCTION
        FGSTreatment.T2 -> ReconnectWarningTreatment.SYNC_SETTINGS_INSTRUCTION
        else -> ReconnectWarningTreatment.UNKNOWN
    }
}

/**
 * Maps the device image treatment from FGS treatment data to the UI model.
 *
 * @param treatment The feature gating service treatment for device imagery
 * @return The mapped device image treatment for UI rendering
 */
fun mapDeviceImageTreatment(treatment: FGSTreatment?): OverlayDeviceImageTreatment {
    // Null or unrecognised treatments give UNKNOWN, which getDeviceIcon draws with the
    // screen-device images.
    return when (treatment) {
        FGSTreatment.T1 -> OverlayDeviceImageTreatment.NO_SCREEN_DEVICE
        FGSTreatment.T2 -> OverlayDeviceImageTreatment.DEVICE_WITH_SCREEN
        else -> OverlayDeviceImageTreatment.UNKNOWN
    }
}
