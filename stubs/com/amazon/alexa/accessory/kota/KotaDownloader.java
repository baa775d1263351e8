// Stand-in for the accessory SDK's KotaDownloader: checks for and downloads firmware updates of devices.
package com.amazon.alexa.accessory.kota;

import com.amazon.alexa.accessory.protocol.Device;
import com.amazon.alexa.accessory.protocol.Firmware;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

public interface KotaDownloader {
    Single<UpdateRequest> generateUpdateRequest(Device.DeviceInformation deviceInformation,
            Firmware.FirmwareInformation firmwareInformation);

    Maybe<InventoryUpdate> getAvailableInventoryUpdate(UpdateRequest updateRequest, boolean force);

    Completable downloadPackage(UpdateRequest updateRequest, InventoryUpdate inventoryUpdate, boolean hardUpdate);
}
