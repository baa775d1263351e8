// Stand-in for the accessory SDK's FileSystemRegistrationSupplier: registers the devices of a linked device group to
// the signed-in user through the registration executor, and deregisters the devices linked at an address.
package com.amazon.alexa.accessory.registration;

import android.content.Context;
import com.amazon.alexa.accessory.User;
import com.amazon.alexa.accessory.UserSupplier;
import com.amazon.alexa.accessory.internal.util.Logger;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceGroup;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;

public class FileSystemRegistrationSupplier implements RegistrationSupplier {
    private final UserSupplier userSupplier;
    private final DeviceSupplierV2 deviceSupplier;
    private final RegistrationExecutor registrationExecutor;

    public FileSystemRegistrationSupplier(Context context, UserSupplier userSupplier, DeviceSupplierV2 deviceSupplier,
            DeviceManufacturerSupplier deviceManufacturerSupplier, RegistrationExecutor registrationExecutor) {
        Preconditions.notNull(registrationExecutor, "registrationExecutor");
        this.userSupplier = userSupplier;
        this.deviceSupplier = deviceSupplier;
        this.registrationExecutor = registrationExecutor;
    }

    /** Registers each device of the group to the user signed in now. */
    @Override
    public Completable register(DeviceGroup group) {
        return Completable.defer(() -> {
            User user = userSupplier.getUser();
            return Observable.fromIterable(group.getDevices()).concatMapCompletable(device -> registrationExecutor
                    .register(new DeviceRegistrationRequest(new DeviceRegistrationRequestIdentifier(
                            new FirstPartyDevice(device.getSerialNumber(), device.getType()))), user)
                    .ignoreElement());
        });
    }

    /** Deregisters, from the user signed in now, each device linked at the address. */
    @Override
    public Completable deregister(String address) {
        return deviceSupplier.getDeviceGroup(address).flatMapCompletable(group -> {
            User user = userSupplier.getUser();
            return Observable.fromIterable(group.getDevices()).concatMapCompletable(device ->
                    registrationExecutor.deregister(new DeviceDeregistrationRequest(device.getSerialNumber()), user));
        });
    }

    static void _lambda$getUser$16(User user) {
        Preconditions.notNull(user, "user");
    }

    static void _lambda$getSetupDeviceGroup$17(String serialNumber, DeviceGroup group) {
        Logger.d("Device group %s set up for %d devices", serialNumber, group.getDevices().size());
    }
}
