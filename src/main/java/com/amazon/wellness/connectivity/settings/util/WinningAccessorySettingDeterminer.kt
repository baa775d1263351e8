package com.amazon.wellness.connectivity.settings.util

import com.amazon.wellness.io.format.settings.EpochTime
import com.amazon.wellness.io.format.settings.SettingMetadataV1

/**
 * Determines the winning setting from the shadow, requested and accessory setting metadata.
 *
 * The possible return values are:
 * - [WinningSetting.Shadow]: When there is no accessory setting and no requested setting, or when there is no requested
 * setting and the shadow data version is not older than the accessory data version.
 *
 * - [WinningSetting.Requested]: When there is a requested setting and either no accessory setting, an accessory data version
 * not newer than the shadow data version, or an accessory update time not later than the requested update time.
 *
 * - [WinningSetting.None]: When nothing has to be applied.
 *
 * @param shadowMetadata Shadow (user-provided) setting metadata
 * @param requestedMetadata Requested setting metadata
 * @param accessoryMetadata Accessory metadata
 * @return [WinningSetting] the determined winning setting as per the logic described above
 */
fun determineWinningSetting(
    shadowMetadata: SettingMetadataV1?,
    requestedMetadata: SettingMetadataV1?,
    accessoryMetadata: SettingMetadataV1?
): WinningSetting {

    // no requested setting and the shadow setting matches the accessory setting, no need to process setting
    if (requestedMetadata == null && shadowMetadata == accessoryMetadata) {
        // Data class equality, so two null inputs also land here; comparing by value means an
        // accessory echo of the shadow setting is not reapplied.
        return WinningSetting.None
    }

    // no accessory setting has been received yet
    if (accessoryMetadata == null) {
        // Reached only when the shadow is non-null, because a null shadow with a null accessory
        // already returned None above.
        return if (requestedMetadata != null) WinningSetting.Requested else WinningSetting.Shadow
    }

    // no requested setting, compare shadow and accessory data versions
    if (requestedMetadata == null) {
        // A missing shadow counts as data version 0, so any accessory version above 0 wins and
        // yields None; at exactly 0 the shadow is kept.
        return if ((shadowMetadata?.dataVersion ?: 0) >= accessoryMetadata.dataVersion) {
            // still using shadow setting
            WinningSetting.Shadow
        } else {
            // accessory setting is newer than the shadow setting
            WinningSetting.None
        }
    }

    // accessory setting is not newer than the shadow setting as per dataVersion
    if (shadowMetadata != null && accessoryMetadata.dataVersion <= shadowMetadata.dataVersion) {
        // Requested wins without consulting update times whenever the accessory has not moved past
        // the shadow's data version.
        return WinningSetting.Requested
    }

    // compare the wall clock update times of the requested and the accessory setting
    return if (requestedMetadata.lastUpdateTime >= accessoryMetadata.lastUpdateTime) WinningSetting.Requested else WinningSetting.None
}

/**
 * Compares Time instances by their high and then their low milliseconds since epoch.
 *
 * @return a negative value if [this] is smaller than [other], a positive value if [this] is bigger than [other], and 0 if they are the same.
 */
private operator fun EpochTime.compareTo(other: EpochTime): Int {
    // Ordered by the high part first, then the low part, so a larger high part wins whatever the
    // low parts hold.
    return compareValuesBy(this, other, { it.millisecondsSinceEpochHigh }, { it.millisecondsSinceEpochLow })
}
