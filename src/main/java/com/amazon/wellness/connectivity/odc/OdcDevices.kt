/*
 * Turns the supplier's device groups into ODC devices. For each emission of queried groups, it
 * keeps only the groups that the given accessories' compatibility checker accepts. It converts
 * each kept group to an Accessory and pairs it with that object's BT SIG advertising strategy.
 */
package com.amazon.wellness.connectivity.odc

import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.internal.util.AccessoryUtils
import com.amazon.alexa.accessory.odc.OdcAdvertisingStrategyType
import com.amazon.alexa.accessory.odc.OdcDevice
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2

import io.reactivex.rxjava3.core.Observable

class OdcDevices(private val deviceSupplier: DeviceSupplierV2) : OdcCompatibleDevices {

    override fun getCompatibleOdcDevices(accessories: Accessories): Observable<List<OdcDevice>> {
        // Filtering runs on device groups before conversion because the checker takes a device
        // group. An empty group list yields an empty device list rather than no emission.
        return deviceSupplier.queryDeviceGroups()
            // Convert DeviceGroups into Accessories
            .map { deviceGroups ->
                val compatible = deviceGroups.filter { deviceGroup ->
                    accessories.getOdcCompatibilityChecker().isDeviceOdcEnabled(deviceGroup)
                }

                compatible.map { AccessoryUtils.getAccessoryFromDeviceGroup(it) }
            }
            // Once we've converted the DeviceGroups into Accessories, we now have a list of ODC enabled accessories
            .map { odcAccessories ->
                convertListOfAccessoryToListOfOdcDevice(odcAccessories, accessories)
            }
    }

    companion object {
        private fun convertListOfAccessoryToListOfOdcDevice(
            listOfOdcAccessories: List<Accessory>,
            accessories: Accessories
        ): List<OdcDevice> {
            return listOfOdcAccessories.map {
                // Every device gets the same strategy type. getOdcAdvertisingStrategy is called
                // once per accessory, not once per list.
                OdcDevice(
                    it,
                    accessories.getOdcAdvertisingStrategy(OdcAdvertisingStrategyType.BTSIG_ADVERTISING_STRATEGY)
                )
            }
        }
    }
}
