package com.amazon.wellness.connectivity.settings.util

/**
 * This class is used to determine which setting needs to be applied when shadow value,
 * request value, and accessory value is available for device settings.
 */
enum class WinningSetting {

    /**
     * Winning setting is the shadow setting value
     */
    Shadow,

    /**
     * Winning setting is the requested setting value
     */
    Requested,

    /**
     * Winning setting is from the accessory itself
     */
    Accessory,

    /**
     * No winning setting is determined
     */
    None
}
