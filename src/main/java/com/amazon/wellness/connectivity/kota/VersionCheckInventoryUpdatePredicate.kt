package com.amazon.wellness.connectivity.kota

import com.amazon.alexa.accessory.kota.InventoryUpdate
import com.amazon.alexa.accessory.kota.UpdateRequest
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.configuration.HealthtechSupportedFirmwareVersions
import com.amazon.wellness.connectivity.configuration.IllegalConfigurationException
import com.amazon.wellness.connectivity.reactNative.FirmwareVersion

private const val LOG_TAG = "ConnectivityKotaUpdates"

internal const val REWIND_FIRMWARE_VERSION_MAJOR = 15

internal const val REWIND_FIRMWARE_VERSION_MINOR = 3

/**
 * This inventory update predicate compares the software component version code that the inventory
 * reports it's updating to. If the software component version code is not greater than the maximum
 * supported firmware version, the predicate satisfies the inventory update for the [UpdateRequest].
 *
 * @param logger Logger
 * @param firmwareVersions HealthtechSupportedFirmwareVersions
 */
class VersionCheckInventoryUpdatePredicate(
    private val logger: Logger,
    private val firmwareVersions: HealthtechSupportedFirmwareVersions
) : InventoryUpdatePredicate {

    /**
     * Evaluates if the inventory update target version is a rewind version or is not newer than the
     * maximum supported firmware version for the device type. If true, the firmware upgrade should be
     * allowed to proceed. If false, it will be suppressed.
     *
     * @param updateRequest UpdateRequest
     * @param inventoryUpdate InventoryUpdate
     * @return Boolean
     */
    override suspend fun isSatisfied(
        updateRequest: UpdateRequest,
        inventoryUpdate: InventoryUpdate,
        hardUpdate: Boolean,
    ): Boolean {
        // The raw encoded code is kept because the limit check compares encoded values, not the
        // decoded version.
        val inventoryUpdateVersion =
            inventoryUpdate.targetSoftwareComponentVersionCode

        val version = FirmwareVersion.decode(inventoryUpdateVersion)

        // Any 15.3 build is allowed before the configuration lookup, so it passes even when the
        // supported range is missing or older.
        if (version.majorVersion == REWIND_FIRMWARE_VERSION_MAJOR &&
            version.minorVersion == REWIND_FIRMWARE_VERSION_MINOR) {
            logger.info(
                LOG_TAG,
                "Inventory update predicate for version check passed for $version firmware (rewind version detected)"
            )
            return true
        }

        // Only IllegalConfigurationException is caught here; any other exception from the lookup
        // or decode propagates to the caller.
        return try {
            val maximumSupportedFirmwareVersion =
                firmwareVersions.getSupportedFirmwareVersions(updateRequest.deviceType).maximum

            var isSatisfied = false

            // Compares encoded integers, so the order relies on encodeVersion giving newer
            // versions larger codes; an equal version passes.
            if (inventoryUpdateVersion <= maximumSupportedFirmwareVersion.encodeVersion()) {
                logger.info(LOG_TAG, "Inventory update predicate for version check passed for $version firmware (maximum supported version is $maximumSupportedFirmwareVersion)")
                isSatisfied = true
            } else {
                logger.info(LOG_TAG, "Inventory update predicate for version check failed for $version firmware (maximum supported version is $maximumSupportedFirmwareVersion)")
            }
            return isSatisfied
        } catch (e: IllegalConfigurationException) {
            // A missing or invalid configuration suppresses the update rather than allowing an
            // unchecked version through.
            logger.error(LOG_TAG, "Failed to get maximum supported version, failing predicate", e)
            false
        }
    }
}
