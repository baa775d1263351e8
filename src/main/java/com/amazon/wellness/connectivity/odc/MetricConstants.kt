/*
 * Holds fixed metric strings: one service name and two method names, one for background and one
 * for foreground accessory selection.
 */
package com.amazon.wellness.connectivity.odc

/**
 * Constants for metrics for [OdcDeviceSupplier]
 */
internal object MetricConstants {
    val SERVICE_NAME = "OdcDeviceSupplier"

    val BACKGROUND_SELECTION_METHOD_NAME = "BackgroundAccessorySelection"
    val FOREGROUND_SELECTION_METHOD_NAME = "ForegroundAccessorySelection"
}
