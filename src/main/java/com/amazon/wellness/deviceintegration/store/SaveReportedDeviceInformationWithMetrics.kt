package com.amazon.wellness.deviceintegration.store

import android.database.sqlite.SQLiteConstraintException
import com.amazon.client.metrics.thirdparty.MetricEvent
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceDetails
import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import com.amazon.wellness.deviceintegration.store.records.DevicePropertyRecord

/**
 * Persists the reported device information.
 *
 * The device identifier and the serialized [deviceDetails] are inserted in a single transaction.
 *
 * @param deviceId the deviceId that the [deviceDetails] come from.
 * @param deviceDetails the [DeviceDetails] that were reported for the device.
 */
internal suspend fun AxleDeviceInformationStore.saveReportedDeviceInformationWithMetrics(
    metricEvents: List<MetricEvent>,
    deviceId: DeviceIdentifier,
    deviceDetails: DeviceDetails,
) {
    try {
        // Serialization happens before the transaction opens, so a serialization failure never
        // starts a write.
        val deviceDetailsRecord = DevicePropertyRecord(
            deviceId.namespace,
            deviceId.identifier,
            KnownDeviceProperty.DeviceDetails.name,
            this.serializeDeviceProperty(deviceDetails),
        )
        // Identifier and property go in one transaction so a failed property insert leaves no
        // identifier row without its details.
        repository.executeInTransaction {
            repository.insertDeviceIdentifier(deviceId)
            repository.insertDeviceProperty(deviceDetailsRecord)
        }
    } catch (e: SQLiteConstraintException) {
        // Only constraint violations are rewrapped as an invalid store state; other exceptions
        // propagate unchanged.
        throw DeviceInformationStoreException.InvalidStoreStateException(
            "SQL error occurred while replacing devices.",
            e,
        )
    }
}
