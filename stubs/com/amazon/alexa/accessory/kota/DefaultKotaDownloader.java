// Stand-in for the accessory SDK's DefaultKotaDownloader: builds update requests from what a device reports, asks the
// firmware update service (one of the app's services, at a placeholder host that the setting services.origin
// replaces) for the newest package of the device's type and component, and downloads an offered package into the
// firmware folder (FileSystemFirmwareSupplier), whence the connected device of the request's serial number takes it.
// Each request carries the signed-in account's access token.
package com.amazon.alexa.accessory.kota;

import android.content.Context;
import com.amazon.alexa.accessory.UserSupplier;
import com.amazon.alexa.accessory.protocol.Device;
import com.amazon.alexa.accessory.protocol.Firmware;
import com.amazon.wellness.platform.util.ServiceOriginKt;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DefaultKotaDownloader implements KotaDownloader {
    private static final String UPDATE_SERVICE = "https://firmware-update.example/v1/firmware";

    private final FileSystemFirmwareSupplier firmwareSupplier;
    private final UserSupplier userSupplier;

    public DefaultKotaDownloader(Context context, FileSystemFirmwareSupplier firmwareSupplier, UserSupplier userSupplier) {
        this.firmwareSupplier = firmwareSupplier;
        this.userSupplier = userSupplier;
    }

    @Override
    public Single<UpdateRequest> generateUpdateRequest(Device.DeviceInformation deviceInformation,
            Firmware.FirmwareInformation firmwareInformation) {
        return Single.fromCallable(() -> new UpdateRequest.Builder()
                .url(UPDATE_SERVICE)
                .deviceSerialNumber(deviceInformation.getSerialNumber())
                .deviceType(deviceInformation.getDeviceType())
                .componentId(firmwareInformation.getName())
                .componentVersion(String.valueOf(firmwareInformation.getVersion()))
                .buildDimension(firmwareInformation.getLocale())
                .build());
    }

    /** The service's offer of a newer package of the request's device type and component; empty when none is newer. */
    @Override
    public Maybe<InventoryUpdate> getAvailableInventoryUpdate(UpdateRequest updateRequest, boolean force) {
        return Maybe.fromCallable(() -> {
            HttpURLConnection connection = open(updateRequest.getUrl() + "/" + encode(updateRequest.getDeviceType())
                    + "/" + encode(updateRequest.getComponentId()) + "?version="
                    + encode(updateRequest.getComponentVersion()));
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                    return null;
                }
                checkOk(connection);
                JsonObject offer;
                try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    offer = JsonParser.parseReader(reader).getAsJsonObject();
                }
                return new InventoryUpdate(offer.get("description").getAsString(),
                        new InventoryUpdate.SoftwareComponent(offer.get("component").getAsString()),
                        offer.get("version").getAsInt(), offer.get("force").getAsBoolean(),
                        offer.get("packageUrl").getAsString());
            } finally {
                connection.disconnect();
            }
        }).subscribeOn(Schedulers.io());
    }

    /** Downloads the offered package into the firmware folder and hands it to the device (FileSystemFirmwareSupplier). */
    @Override
    public Completable downloadPackage(UpdateRequest updateRequest, InventoryUpdate inventoryUpdate, boolean hardUpdate) {
        return Completable.fromAction(() -> {
            HttpURLConnection connection = open(inventoryUpdate.getPackageUrl());
            File image = new File(firmwareSupplier.getDirectory(), updateRequest.getDeviceType() + "/"
                    + inventoryUpdate.getSoftwareComponent().getSoftwareComponentId() + "/"
                    + inventoryUpdate.getTargetSoftwareComponentVersionCode() + ".bin");
            try {
                checkOk(connection);
                Files.createDirectories(image.getParentFile().toPath());
                try (InputStream body = connection.getInputStream()) {
                    Files.copy(body, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            } finally {
                connection.disconnect();
            }
            firmwareSupplier.putPackage(updateRequest, inventoryUpdate, image);
        }).subscribeOn(Schedulers.io());
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServiceOriginKt.serviceUrl(url)).openConnection();
        String token = userSupplier.getAccessToken();
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        return connection;
    }

    private static void checkOk(HttpURLConnection connection) throws IOException, HttpException {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new HttpException(connection.getResponseCode());
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
