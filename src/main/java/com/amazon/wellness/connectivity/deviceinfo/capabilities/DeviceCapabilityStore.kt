package com.amazon.wellness.connectivity.deviceinfo.capabilities

import com.amazon.wellness.connectivity.DeviceCapability
import com.facebook.react.bridge.ReadableMap

/**
 * This interface defines operations to read and write data regarding the capabilities of a device.
 */
interface DeviceCapabilityStore {
    /**
     * Replaces the stored capability state map for a given device
     *
     * @param device The device with which the capability state map is associated
     * @param capabilities A map of capabilities and their states
     */
    @Throws(DeviceCapabilityStoreException.DataStoreIOException::class)
    suspend fun replaceCapabilities(
        device: CapabilityAwareDevice,
        capabilities: Map<DeviceCapability, Boolean>
    )

    /**
     * Determines whether the state map for the specified device indicates that the requested
     * capability is supported by the device.
     *
     * @param device The device to be asked regarding support for the capability
     * @param capability A [String] identifying the requested capability
     * @returns true if and only if the store contains items for the specified device
     *   and the associated capability map indicates that the requested capability is supported
     *   by the device
     */
    @Throws(
        DeviceCapabilityStoreException.DataStoreIOException::class,
        DeviceCapabilityStoreException.InvalidStoreStateException::class
    )
    /**
     * A device with no stored rows yields false, not an exception.
     */
    suspend fun supportsCapability(device: CapabilityAwareDevice, capability: DeviceCapability): Boolean

    /**
     * Retrieves the set of capabilities supported by a given device.
     *
     * @param device The device to be asked regarding the capabilities
     * @return A set of capabilities supported by the device
     */
    @Throws(
        DeviceCapabilityStoreException.DataStoreIOException::class,
        DeviceCapabilityStoreException.InvalidStoreStateException::class
    )
    suspend fun getSupportedCapabilities(device: CapabilityAwareDevice): Set<DeviceCapability>

    /**
     * Retrieves the set of devices that claim to support a given capability.
     *
     * @param capability The capability to be inquired about
     * @return A set of strings identifying devices that support the given capability
     */
    @Throws(
        DeviceCapabilityStoreException.DataStoreIOException::class,
        DeviceCapabilityStoreException.InvalidStoreStateException::class
    )
    suspend fun getSupportedDevices(capability: DeviceCapability): Set<CapabilityAwareDevice>

    /**
     * Removes an entry from the cache
     *
     * @param device The name by which the device is known
     */
    @Throws(DeviceCapabilityStoreException.DataStoreIOException::class)
    suspend fun removeDevice(device: CapabilityAwareDevice)
}

/**
 * Tag shared by the capability store code so its log lines can be filtered together.
 */
internal const val DEVICE_CAPABILITIES_LOG_TAG = "DeviceCapabilities"
/**
 * Key names the JavaScript side must use in the map passed in; renaming one breaks every caller.
 */
internal const val CAPABILITY_AWARE_DEVICE_DEVICE_TYPE_KEY = "deviceType"
internal const val CAPABILITY_AWARE_DEVICE_DEVICE_SERIAL_NUM_KEY = "serialNumber"

/**
 * Throws IllegalArgumentException when either key is missing or null. Past those checks, the two
 * !! rely on present, non-null keys reading as strings.
 */
internal fun ReadableMap.toCapabilityAwareDevice(): CapabilityAwareDevice {
    require(hasKey(CAPABILITY_AWARE_DEVICE_DEVICE_TYPE_KEY) && !isNull(CAPABILITY_AWARE_DEVICE_DEVICE_TYPE_KEY)) {
        "$CAPABILITY_AWARE_DEVICE_DEVICE_TYPE_KEY property must be provided and not null"
    }
    require(hasKey(CAPABILITY_AWARE_DEVICE_DEVICE_SERIAL_NUM_KEY) && !isNull(CAPABILITY_AWARE_DEVICE_DEVICE_SERIAL_NUM_KEY)) {
        "$CAPABILITY_AWARE_DEVICE_DEVICE_SERIAL_NUM_KEY property must be provided and not null"
    }

    // Both fields come out non-null here, though the class allows nulls.
    return CapabilityAwareDevice(
        deviceType = getString(CAPABILITY_AWARE_DEVICE_DEVICE_TYPE_KEY)!!,
        deviceSerialNumber = getString(CAPABILITY_AWARE_DEVICE_DEVICE_SERIAL_NUM_KEY)!!
    )
}
