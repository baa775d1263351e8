// Stand-in for the accessory SDK's FileSystemRegistrationSupplier: keeps device registrations; with no registration
// service here it only checks what its steps are given and logs them.
package com.amazon.alexa.accessory.registration;

import android.content.Context;
import com.amazon.alexa.accessory.User;
import com.amazon.alexa.accessory.UserSupplier;
import com.amazon.alexa.accessory.internal.util.Logger;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceGroup;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2;
import io.reactivex.rxjava3.core.Completable;

public class FileSystemRegistrationSupplier implements RegistrationSupplier {
    private final RegistrationExecutor registrationExecutor;

    public FileSystemRegistrationSupplier(Context context, UserSupplier userSupplier, DeviceSupplierV2 deviceSupplier,
            DeviceManufacturerSupplier deviceManufacturerSupplier, RegistrationExecutor registrationExecutor) {
        Preconditions.notNull(registrationExecutor, "registrationExecutor");
        this.registrationExecutor = registrationExecutor;
    }

    /** Asks the registration executor to deregister; no user is signed in to the stand-in. */
    @Override
    public Completable deregister(String address) {
        return registrationExecutor.deregister(new DeviceDeregistrationRequest(address), null);
    }

    static void _lambda$getUser$16(User user) {
        Preconditions.notNull(user, "user");
    }

    static void _lambda$getSetupDeviceGroup$17(String serialNumber, DeviceGroup group) {
        Logger.d("Device group %s set up for %d devices", serialNumber, group.getDevices().size());
    }
}
