// Stand-in for the accessory SDK's DMSRegistrationExecutor: registers devices with the maker's device service, which
// cannot be reached here; the registrations are kept locally instead, by serial number under the signed-in user. It
// refuses when nobody is signed in, and a deregistration of a device that the user never registered.
package com.amazon.alexa.accessory.registration;

import com.amazon.alexa.accessory.BuildStageProvider;
import com.amazon.alexa.accessory.User;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DMSRegistrationExecutor implements RegistrationExecutor {
    private final Map<String, Set<String>> registeredSerialNumbers = new HashMap<>();

    public DMSRegistrationExecutor(BuildStageProvider buildStageProvider, DeviceSupplierV2 deviceSupplier) {
    }

    @Override
    public Single<DeviceRegistration> register(DeviceRegistrationRequest request, User user) {
        return Single.fromCallable(() -> {
            String serialNumber = request.getIdentifier().getFirstPartyDevice().getSerialNumber();
            synchronized (registeredSerialNumbers) {
                registeredSerialNumbers.computeIfAbsent(signedIn(user), id -> new HashSet<>()).add(serialNumber);
            }
            return new DeviceRegistration(request.getIdentifier());
        });
    }

    @Override
    public Completable deregister(DeviceDeregistrationRequest deviceDeregistrationRequest, User user) {
        return Completable.fromAction(() -> {
            String serialNumber = deviceDeregistrationRequest.getSerialNumber();
            synchronized (registeredSerialNumbers) {
                Set<String> registered = registeredSerialNumbers.get(signedIn(user));
                if (registered == null || !registered.remove(serialNumber)) {
                    throw new IllegalStateException("Device " + serialNumber + " is not registered to the user");
                }
            }
        });
    }

    private static String signedIn(User user) {
        if (user == null) {
            throw new IllegalStateException("Nobody is signed in");
        }
        return user.getUserId();
    }
}
