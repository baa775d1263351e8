package com.amazon.wellness.deviceintegration.store

import com.amazon.wellness.deviceintegration.deviceinfo.DeviceIdentifier
import com.amazon.wellness.deviceintegration.store.records.CapabilityRecord
import com.amazon.wellness.deviceintegration.store.records.DevicePropertyRecord
import java.io.Closeable

/**
 * Repository containing methods that [AxleDeviceInformationStore] will use to read and
 * write data
 *
 * Extends [Closeable] so the underlying storage can be closed.
 */
interface DeviceInformationRepository : Closeable {
    /**
     * Retrieve Device IDs of devices stored in the store.
     */
    suspend fun getDeviceIdentifiers(): Set<DeviceIdentifier>

    /**
     * Insert a device identifier into the store.
     *
     * @param deviceIdentifier the new device that needs to be stored.
     */
    suspend fun insertDeviceIdentifier(deviceIdentifier: DeviceIdentifier)

    /**
     * Insert the property of the specified device ID into the store.
     *
     * @param deviceProperty the property to be inserted or updated
     */
    suspend fun insertDeviceProperty(deviceProperty: DevicePropertyRecord): DevicePropertyRecord

    /**
     * Retrieve the property of the specified device ID from the store.
     *
     * @param deviceId the DeviceIdentifier of the device whose information is to be retrieved
     * @param propertyName the name of the property to be retrieved
     * @return [DevicePropertyRecord] containing the device property requested
     */
    suspend fun getDevicePropertyByName(
        deviceId: DeviceIdentifier,
        propertyName: String
    ): DevicePropertyRecord?

    /**
     * Retrieve the capabilities of the specified device ID from the store.
     */
    suspend fun getDeviceCapabilities(deviceIdentifier: DeviceIdentifier): Set<CapabilityRecord>

    /**
     * Inserts the provided capability into the store.
     */
    suspend fun insertCapability(capabilityRecord: CapabilityRecord)

    /**
     * Removes all data records across all tables.
     *
     * @return Int representing the count of rows removed
     */
    suspend fun removeAllData(): Int

    /**
     * Runs the given block within a transaction.
     * @param[block] callback to be run within the transaction
     */
    suspend fun executeInTransaction(block: suspend () -> Unit)
}
