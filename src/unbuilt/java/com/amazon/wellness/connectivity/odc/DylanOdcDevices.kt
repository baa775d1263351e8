/*
 * Builds the list of ODC devices from the supplier's device groups. It keeps only groups that hold
 * at least one device of a fixed type, and pairs each group's accessory with
 * Phase0AdvertisingStrategy. A new list is emitted every time queryDeviceGroups emits.
 */
package com.amazon.wellness.connectivity.odc

import com.amazon.alexa.accessory.internal.util.AccessoryUtils
import com.amazon.alexa.accessory.odc.OdcDevice
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2
import io.reactivex.Observable

class DylanOdcDevices(
    private val deviceSupplier: DeviceSupplierV2
) : OdcCompatibleDevices {
    override fun getCompatibleOdcDevices(): Observable<List<OdcDevice>> {
        return deviceSupplier.queryDeviceGroups()
            .map { deviceGroupList ->
                deviceGroupList.filter { deviceGroup ->
                    deviceGroup.devices.any { it.type == DYLAN_DEVICE_TYPE }
                }.map { deviceGroup ->
                    OdcDevice(AccessoryUtils.getAccessoryFromDeviceGroup(deviceGroup), Phase0AdvertisingStrategy)
                }
            }
    }

    companion object {
        /**
         * A group qualifies when any one of its devices has this type.
         */
        private const val DYLAN_DEVICE_TYPE = "A2YE7SXTS3AREZ"
    }
}
