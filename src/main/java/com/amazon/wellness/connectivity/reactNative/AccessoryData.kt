package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.kota.InventoryUpdate
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass
import com.amazon.alexa.accessory.protocol.Firmware
import com.amazon.alexa.accessory.repositories.firmware.FirmwareUpdateStatus
import com.amazon.alexa.accessory.streams.control.ControlStreamResponseError
import com.amazonaws.util.Base64

import java.nio.charset.StandardCharsets

/**
 * Converts the information within the Accessory DeviceInformation object into the
 * DeviceInformation model object.
 *
 * @receiver [Device.DeviceInformation] to be converted.
 *
 * @returns DeviceInformation object.
 */
internal fun Device.DeviceInformation.context(): DeviceInformation = DeviceInformation(
    this.name,
    this.serialNumber,
    this.deviceType,
    this.battery.level,
    this.battery.scale,
    this.battery.status.context(),
    this.status?.presence?.context()
)

/**
 * Converts a battery status value into a context for DeviceInformation.
 *
 * This extension function on [Device.DeviceBattery.Status] transforms the battery status
 * into a human-readable string representation.
 *
 * @receiver [Device.DeviceBattery.Status] The battery status to be converted.
 * @return String A string representing the battery status.
 */
internal fun Device.DeviceBattery.Status.context() =
    when (this) {
        // Any status not listed, such as an unrecognized value, maps to "UNKNOWN".
        Device.DeviceBattery.Status.CHARGING -> "CHARGING"
        Device.DeviceBattery.Status.DISCHARGING -> "DISCHARGING"
        Device.DeviceBattery.Status.FULL -> "FULL"
        else -> "UNKNOWN"
    }

/**
 * The when covers every presence value, including UNRECOGNIZED, so there is no else branch; a new
 * enum value would fail to compile here.
 */
internal fun Device.DevicePresence.context() =
    when (this) {
        Device.DevicePresence.DEVICE_PRESENCE_UNKNOWN -> "UNKNOWN"
        Device.DevicePresence.DEVICE_PRESENCE_ACTIVE -> "ACTIVE"
        Device.DevicePresence.DEVICE_PRESENCE_INACTIVE -> "INACTIVE"
        Device.DevicePresence.DEVICE_PRESENCE_ACCESSIBLE -> "ACCESSIBLE"
        Device.DevicePresence.UNRECOGNIZED -> "UNRECOGNIZED"
    }

/**
 * Converts the information within the Accessory DeviceConfiguration object into the
 * DeviceConfiguration model object.
 *
 * @receiver [Device.DeviceConfiguration] to be converted.
 *
 * @returns DeviceConfiguration object.
 */
internal fun Device.DeviceConfiguration.context(): DeviceConfiguration =
    DeviceConfiguration(
        this.needsSetup,
        this.needsAssistantOverride
    )

/**
 * Converts the information within the Accessory FirmwareInformation object into the
 * FirmwareInformation object.
 *
 * @receiver [Firmware.FirmwareInformation] to be converted.
 *
 * @returns FirmwareInformation object.
 */
internal fun Firmware.FirmwareInformation.context(): FirmwareInformation = FirmwareInformation(
    name,
    this.locale,
    this.version,
    this.versionName
)

/**
 * Converts the information within the Accessory InventoryUpdate object into the
 * FirmwareInformation object.
 *
 * @receiver [InventoryUpdate] to be converted.
 *
 * @returns FirmwareInformation object.
 */
internal fun InventoryUpdate.context(): FirmwareInformation = FirmwareInformation(
    description,
    softwareComponent.softwareComponentId,
    targetSoftwareComponentVersionCode,
    FirmwareVersion.decode(targetSoftwareComponentVersionCode).versionName,
    force
)

/**
 * Converts the information within the Accessory FirmwareUpdateStatus object into the
 * UpdateStatus object.
 *
 * @receiver [FirmwareUpdateStatus] to be converted.
 *
 * @returns UpdateStatus object.
 */
internal fun FirmwareUpdateStatus.context(): UpdateStatus =
    UpdateStatus(getUpdateState(), validatedProgress(), getErrorCode())

/**
 * The checks run in order, so the first matching flag wins if several are set; a status with no
 * flag set maps to UNKNOWN.
 */
private fun FirmwareUpdateStatus.getUpdateState() =
    when {
        isIdle -> FirmwareUpdateState.IDLE.state
        isInProgress -> FirmwareUpdateState.IN_PROGRESS.state
        isCompleted -> FirmwareUpdateState.COMPLETED.state
        isCompletedWithError -> FirmwareUpdateState.COMPLETED_WITH_ERROR.state
        else -> FirmwareUpdateState.UNKNOWN.state
    }

/**
 * Clamps progress into the range 0..1, e.g. -0.2 becomes 0 and 1.5 becomes 1; values in range pass
 * through unchanged.
 */
private fun FirmwareUpdateStatus.validatedProgress(): Float =
    if (progress < 0 || progress > 1) {
        if (progress < 0) 0f else 1f
    } else {
        progress
    }

/**
 * An error code is reported only for a status completed with error whose cause is a
 * ControlStreamResponseError; any other cause gives null.
 */
private fun FirmwareUpdateStatus.getErrorCode() =
    if (isCompletedWithError) {
        ((cause as? ControlStreamResponseError)?.errorCode)
    } else {
        null
    }

/**
 * Create a LogData from the data returned from the accessory.
 *
 * @param diagnostics The data returned from the accessory.
 * @return A LogData object with the diagnostics data and diagnostics type.
 */
internal fun DiagnosticsOuterClass.DiagnosticsType.context(
    diagnostics: ByteArray
): LogData {
    // Diagnostics bytes are Base64 encoded so they can cross the bridge as text; the type is sent
    // as its enum ordinal, so reordering the enum changes the numbers sent.
    return LogData(
        log = Base64.encode(diagnostics).toString(StandardCharsets.UTF_8),
        logType = this.ordinal
    )
}
