// Stand-in for the accessory SDK's firmware repository: the firmware information and update status of the connected
// device, as a test or the start example provides them.
package com.amazon.alexa.accessory.repositories.firmware;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.protocol.Firmware;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class FirmwareRepository extends SessionBoundRepository {
    private final BehaviorSubject<Firmware.FirmwareInformation> information = BehaviorSubject.create();
    private final PublishSubject<FirmwareUpdateStatus> updateStatus = PublishSubject.create();

    public FirmwareRepository(AccessorySession session) {
        super(session);
    }

    public Single<Firmware.FirmwareInformation> queryInformation() {
        return whileConnected(information.firstOrError());
    }

    public Flowable<FirmwareUpdateStatus> queryUpdateStatus() {
        return whileConnected(updateStatus.toFlowable(BackpressureStrategy.BUFFER));
    }

    /** The information the device provided last, or null. */
    public Firmware.FirmwareInformation getProvidedInformation() {
        return information.getValue();
    }

    public void provideInformation(Firmware.FirmwareInformation firmwareInformation) {
        information.onNext(firmwareInformation);
    }

    public void provideUpdateStatus(FirmwareUpdateStatus status) {
        updateStatus.onNext(status);
    }
}
