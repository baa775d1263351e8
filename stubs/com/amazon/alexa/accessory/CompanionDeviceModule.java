// Stand-in for the accessory SDK's companion device module: the system's companion device associations of the app.
// An association needs the device itself, so it is made only with a device connected to a session.
package com.amazon.alexa.accessory;

import io.reactivex.rxjava3.core.Single;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CompanionDeviceModule {
    private final Accessories accessories;
    private final Set<String> associated = ConcurrentHashMap.newKeySet();

    CompanionDeviceModule(Accessories accessories) {
        this.accessories = accessories;
    }

    public boolean isCompanionDevice(String address) {
        return associated.contains(address);
    }

    /** Associates the device at the address; emits whether the association was made. */
    public Single<Boolean> requestCompanionDevice(String address) {
        return Single.fromCallable(() -> {
            for (AccessorySession session : accessories.getActiveSessions()) {
                if (session.isConnected() && session.getAccessory().getAddress().equals(address)) {
                    associated.add(address);
                    return true;
                }
            }
            return false;
        });
    }

    public void removeCompanionDevice(String address) {
        associated.remove(address);
    }
}
