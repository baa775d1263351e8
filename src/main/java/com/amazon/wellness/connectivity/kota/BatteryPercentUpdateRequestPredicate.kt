/*
 * Gates a KoTA update request on battery charge. The battery level is turned into a percentage of
 * its scale and checked against a 20% floor, and the outcome is logged before the result is
 * returned.
 */
package com.amazon.wellness.connectivity.kota

import com.amazon.alexa.accessory.protocol.Device.DeviceInformation
import com.amazon.alexa.accessory.protocol.Firmware.FirmwareInformation
import com.amazon.wellness.connectivity.Logger

private const val LOG_TAG = "ConnectivityKotaUpdates"
/**
 * Public so other code can share the floor; it also appears in both log messages.
 */
const val MINIMUM_BATTERY_PERCENT_REQUIRED_FOR_UPDATE = 20.0

/**
 * KoTA should not proceed if the device battery is too low.
 */
class BatteryPercentUpdateRequestPredicate(
    private val logger: Logger
) : UpdateRequestPredicate {

    override suspend fun isSatisfied(
        deviceInformation: DeviceInformation,
        firmwareInformation: FirmwareInformation?,
        oobeOtaAllowed: Boolean
    ): Boolean {
        // A zero scale is reported as 0%
        val scale = deviceInformation.battery.scale
        // A level of 15 on a scale of 50 gives 30.0 and passes. A scale of 0 yields 0.0 instead of
        // dividing by zero, so that device always fails the check.
        val batteryPercent = if (scale != 0) deviceInformation.battery.level * 100.0 / scale else 0.0
        // The comparison is strictly below, so exactly 20.0 passes.
        if (batteryPercent < MINIMUM_BATTERY_PERCENT_REQUIRED_FOR_UPDATE) {
            logger.info(
                LOG_TAG,
                "Update request predicate for battery percent failed with $batteryPercent% " + "(at least $MINIMUM_BATTERY_PERCENT_REQUIRED_FOR_UPDATE% required)"
            )
            return false
        }

        logger.info(
            LOG_TAG,
            "Update request predicate for battery percent passed with $batteryPercent% " + "(at least $MINIMUM_BATTERY_PERCENT_REQUIRED_FOR_UPDATE% required)"
        )
        return true
    }
}
