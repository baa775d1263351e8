// Stand-in for the accessory SDK's firmware repository (v2): the firmware information of each connected device, as
// a test or the start example provides it.
package com.amazon.alexa.accessory.repositories.firmware;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.protocol.Firmware;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import java.util.Set;

public class FirmwareRepositoryV2 extends SessionBoundRepository {
    private final BehaviorSubject<Set<Firmware.FirmwareInformation>> informationSet = BehaviorSubject.create();

    public FirmwareRepositoryV2(AccessorySession session) {
        super(session);
    }

    public Single<Set<Firmware.FirmwareInformation>> queryInformationSet() {
        return whileConnected(informationSet.firstOrError());
    }

    /** The information the device provided last, or none. */
    public Set<Firmware.FirmwareInformation> getProvidedInformationSet() {
        Set<Firmware.FirmwareInformation> provided = informationSet.getValue();
        return provided != null ? provided : java.util.Collections.<Firmware.FirmwareInformation>emptySet();
    }

    public void provideInformationSet(Set<Firmware.FirmwareInformation> firmwareInformationSet) {
        informationSet.onNext(firmwareInformationSet);
    }
}
