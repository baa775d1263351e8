// Stand-in for the accessory SDK's RegistrationSupplier: keeps the registrations of devices to the user's account.
package com.amazon.alexa.accessory.registration;

import com.amazon.alexa.accessory.repositories.device.v2.DeviceGroup;
import io.reactivex.rxjava3.core.Completable;

public interface RegistrationSupplier {
    /** Registers the devices of the group, as it is linked, to the user's account. */
    Completable register(DeviceGroup group);

    /** Removes the registration of the device at the address from the user's account. */
    Completable deregister(String address);
}
