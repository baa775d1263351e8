package com.amazon.wellness.platform.metrics

/**
 * A pivot is named by its key.
 */
typealias CustomPivotType = String

// Supported pivots

internal const val HALO_DEVICE_TYPE_KEY = "HaloDeviceType"
/**
 * Listed with a trailing asterisk, standing for a family of HasDevice_ keys rather than one
 * literal key.
 */
internal const val HAS_DEVICE_DYNAMIC_KEY = "HasDevice_*"
val SUPPORTED_PIVOT_SET = setOf(
    HALO_DEVICE_TYPE_KEY,
    HAS_DEVICE_DYNAMIC_KEY
)
