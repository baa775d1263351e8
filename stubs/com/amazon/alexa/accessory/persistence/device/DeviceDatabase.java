// Stand-in for the accessory SDK's DeviceDatabase: the device groups registered on this phone, kept in memory for
// the life of the process; a test or the start example adds the groups of the devices it supplies.
package com.amazon.alexa.accessory.persistence.device;

import android.content.Context;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceGroup;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

public class DeviceDatabase implements DeviceSupplierV2 {
    private final BehaviorSubject<List<DeviceGroup>> groups =
            BehaviorSubject.createDefault(Collections.<DeviceGroup>emptyList());

    public DeviceDatabase(Context context) {
    }

    public synchronized void putDeviceGroup(DeviceGroup group) {
        List<DeviceGroup> updated = new ArrayList<>();
        for (DeviceGroup existing : groups.getValue()) {
            if (!existing.getIdentifier().equals(group.getIdentifier())) {
                updated.add(existing);
            }
        }
        updated.add(group);
        groups.onNext(Collections.unmodifiableList(updated));
    }

    public synchronized void removeDeviceGroup(String address) {
        List<DeviceGroup> updated = new ArrayList<>(groups.getValue());
        updated.removeIf(group -> group.getIdentifier().equals(address));
        groups.onNext(Collections.unmodifiableList(updated));
    }

    @Override
    public Observable<List<DeviceGroup>> queryDeviceGroups() {
        return groups;
    }

    @Override
    public Single<DeviceGroup> getDeviceGroup(String address) {
        return Single.fromCallable(() -> {
            for (DeviceGroup group : groups.getValue()) {
                if (group.getIdentifier().equals(address)) {
                    return group;
                }
            }
            throw new NoSuchElementException("No device group for " + address);
        });
    }

    @Override
    public Single<Boolean> hasDeviceGroup(String address) {
        return getDeviceGroup(address).map(group -> true).onErrorReturnItem(false);
    }
}
