// Stand-in for the accessory SDK's device repository (v2): the information, configuration and features of the
// connected devices, as a test or the start example provides them.
package com.amazon.alexa.accessory.repositories.device.v2;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.protocol.Device;
import com.amazon.alexa.accessory.repositories.device.DeviceFeatures;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import java.util.Set;

public class DeviceRepositoryV2 extends SessionBoundRepository {
    private final BehaviorSubject<Set<Device.DeviceInformation>> informationSet = BehaviorSubject.create();
    private final BehaviorSubject<Device.DeviceConfiguration> configuration = BehaviorSubject.create();
    private final BehaviorSubject<DeviceFeatures> features = BehaviorSubject.create();

    public DeviceRepositoryV2(AccessorySession session) {
        super(session);
    }

    public Observable<Set<Device.DeviceInformation>> queryDeviceInformationSet() {
        return whileConnected(informationSet);
    }

    public Observable<Device.DeviceConfiguration> queryDeviceConfiguration() {
        return whileConnected(configuration);
    }

    public Single<DeviceFeatures> queryDeviceFeatures() {
        return whileConnected(features.firstOrError());
    }

    /** The information the device provided last, or none. */
    public Set<Device.DeviceInformation> getProvidedDeviceInformationSet() {
        Set<Device.DeviceInformation> provided = informationSet.getValue();
        return provided != null ? provided : java.util.Collections.<Device.DeviceInformation>emptySet();
    }

    public void provideDeviceInformationSet(Set<Device.DeviceInformation> deviceInformationSet) {
        informationSet.onNext(deviceInformationSet);
    }

    public void provideDeviceConfiguration(Device.DeviceConfiguration deviceConfiguration) {
        configuration.onNext(deviceConfiguration);
    }

    public void provideDeviceFeatures(DeviceFeatures deviceFeatures) {
        features.onNext(deviceFeatures);
    }
}
