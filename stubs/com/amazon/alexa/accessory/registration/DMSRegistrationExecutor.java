// Stand-in for the accessory SDK's DMSRegistrationExecutor: registers devices with the maker's device service; that
// service cannot be reached here, so registering and deregistering fail.
package com.amazon.alexa.accessory.registration;

import com.amazon.alexa.accessory.BuildStageProvider;
import com.amazon.alexa.accessory.User;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.io.IOException;

public class DMSRegistrationExecutor implements RegistrationExecutor {
    public DMSRegistrationExecutor(BuildStageProvider buildStageProvider, DeviceSupplierV2 deviceSupplier) {
    }

    @Override
    public Single<DeviceRegistration> register(DeviceRegistrationRequest request, User user) {
        return Single.error(new IOException("The device registration service cannot be reached"));
    }

    @Override
    public Completable deregister(DeviceDeregistrationRequest deviceDeregistrationRequest, User user) {
        return Completable.error(new IOException("The device registration service cannot be reached"));
    }
}
