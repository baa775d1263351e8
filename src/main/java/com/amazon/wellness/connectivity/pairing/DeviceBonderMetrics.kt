package com.amazon.wellness.connectivity.pairing

/**
 * Shared constants for device bonding.
 *
 * This object provides shared constants for device bonding operations,
 * including service name, method names, and metric names.
 *
 * @property SERVICE_NAME The name of the service.
 */
object DeviceBonderMetrics {
    /**
     * Metric keys group under this service name, so renaming it splits existing metric series.
     */
    const val SERVICE_NAME = "DeviceBonder"
    
    /**
     * Values match the DeviceBonder method names they report on.
     */
    object MethodName {
        const val ON_BOND_ACCESSORY_CALL = "bondAccessory"
        const val ON_UNBOND_ACCESSORY_CALL = "unbondAccessory"
    }
    
    object MetricName {
        const val SUCCESS = "Success"
        /**
         * Counted apart from SUCCESS, so a no-op bond stays distinguishable.
         */
        const val ALREADY_BONDED = "device.AlreadyBonded"
    }
}
