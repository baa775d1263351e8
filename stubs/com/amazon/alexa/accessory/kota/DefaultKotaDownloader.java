// Stand-in for the accessory SDK's DefaultKotaDownloader: builds update requests from what a device reports; there
// is no update service here, so no update is ever on offer and a download fails.
package com.amazon.alexa.accessory.kota;

import android.content.Context;
import com.amazon.alexa.accessory.UserSupplier;
import com.amazon.alexa.accessory.protocol.Device;
import com.amazon.alexa.accessory.protocol.Firmware;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import java.io.IOException;

public class DefaultKotaDownloader implements KotaDownloader {
    private final FileSystemFirmwareSupplier firmwareSupplier;

    public DefaultKotaDownloader(Context context, FileSystemFirmwareSupplier firmwareSupplier, UserSupplier userSupplier) {
        this.firmwareSupplier = firmwareSupplier;
    }

    @Override
    public Single<UpdateRequest> generateUpdateRequest(Device.DeviceInformation deviceInformation,
            Firmware.FirmwareInformation firmwareInformation) {
        return Single.fromCallable(() -> new UpdateRequest.Builder()
                .deviceSerialNumber(deviceInformation.getSerialNumber())
                .deviceType(deviceInformation.getDeviceType())
                .componentId(firmwareInformation.getName())
                .componentVersion(String.valueOf(firmwareInformation.getVersion()))
                .buildDimension(firmwareInformation.getLocale())
                .build());
    }

    @Override
    public Maybe<InventoryUpdate> getAvailableInventoryUpdate(UpdateRequest updateRequest, boolean force) {
        return Maybe.empty();
    }

    @Override
    public Completable downloadPackage(UpdateRequest updateRequest, InventoryUpdate inventoryUpdate, boolean hardUpdate) {
        return Completable.error(new IOException("No update service to download "
                + inventoryUpdate.getPackageUrl() + " into " + firmwareSupplier.getDirectory()));
    }
}
