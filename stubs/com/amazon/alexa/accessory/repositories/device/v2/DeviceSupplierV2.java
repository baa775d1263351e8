// Stand-in for the accessory SDK's DeviceSupplierV2: the device groups registered on this phone.
package com.amazon.alexa.accessory.repositories.device.v2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import java.util.List;

public interface DeviceSupplierV2 {
    /** Emits the registered groups now and after each change. */
    Observable<List<DeviceGroup>> queryDeviceGroups();

    /** The group reached through the address; fails with NoSuchElementException when there is none. */
    Single<DeviceGroup> getDeviceGroup(String address);

    Single<Boolean> hasDeviceGroup(String address);
}
