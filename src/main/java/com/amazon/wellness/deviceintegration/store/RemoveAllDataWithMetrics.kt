package com.amazon.wellness.deviceintegration.store

import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.platform.logging.AxleLog

/**
 * Removes all _data_ from the Axle Device Information Store.
 *
 * The [AxleDeviceInformationStore] isn't removed, but the rows of the device_identifier table are cleared.
 */
internal suspend fun AxleDeviceInformationStore.removeAllDataWithMetrics(
    metricEvents: List<MetricEvent>,
) {
    AxleLog.debug("AxleDeviceInformationStore", "Removing all data")
    // Returns the count of deleted rows, which is only logged; the store object itself stays
    // usable afterwards.
    val numDevicesDeleted = repository.removeAllData()
    AxleLog.debug(
        "AxleDeviceInformationStore",
        "Cleared all devices data ($numDevicesDeleted rows) from device_identifier table",
    )
}
