// Stand-in for the accessory SDK's device repository: the configuration a connected device reports (given by a
// test or the start example through provideDeviceConfiguration) and the setup requests sent to it.
package com.amazon.alexa.accessory.repositories.device;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.protocol.Common;
import com.amazon.alexa.accessory.protocol.Device;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceRepository extends SessionBoundRepository {
    private final BehaviorSubject<Device.DeviceConfiguration> configuration = BehaviorSubject.create();
    private final List<Boolean> completeSetupRequests = Collections.synchronizedList(new ArrayList<>());

    public DeviceRepository(AccessorySession session) {
        super(session);
    }

    public Observable<Device.DeviceConfiguration> queryDeviceConfiguration() {
        return whileConnected(configuration);
    }

    /** Tells the device that its setup starts; the device answers SUCCESS. */
    public Single<Common.ErrorCode> requestStartSetup() {
        return whileConnected(Single.just(Common.ErrorCode.SUCCESS));
    }

    /** Tells the device whether its setup is complete; the device answers SUCCESS once it has it. */
    public Single<Common.ErrorCode> requestCompleteSetup(boolean complete) {
        return whileConnected(Single.fromCallable(() -> {
            completeSetupRequests.add(complete);
            return Common.ErrorCode.SUCCESS;
        }));
    }

    public void provideDeviceConfiguration(Device.DeviceConfiguration deviceConfiguration) {
        configuration.onNext(deviceConfiguration);
    }

    /** The complete-setup flags sent to the device so far, oldest first. */
    public List<Boolean> getCompleteSetupRequests() {
        synchronized (completeSetupRequests) {
            return new ArrayList<>(completeSetupRequests);
        }
    }
}
