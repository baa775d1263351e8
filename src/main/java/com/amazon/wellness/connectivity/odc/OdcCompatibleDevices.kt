package com.amazon.wellness.connectivity.odc

import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.odc.OdcDevice
import io.reactivex.rxjava3.core.Observable

/**
 * Classes that supply the devices compatible with ODC technology.
 */
interface OdcCompatibleDevices {
    fun getCompatibleOdcDevices(accessories: Accessories): Observable<List<OdcDevice>>
}
