// Stand-in part of the accessory SDK, in place of the phone's radio: the devices in reach. The system property
// accessory.devices names a JSON file (a relative name is taken from the system property start.dir, else from the
// working folder). Each of its "bands" gives an address, name and transport, what the band advertises, and what it
// answers with, each protocol message in protobuf's JSON form; a session with a band in reach connects, and the
// band's data goes to the session's repositories through their provide methods. Without the property no device is in
// reach.
package com.amazon.alexa.accessory;

import com.amazon.alexa.accessory.capabilities.bulkdata.identifiers.DataIdentifier;
import com.amazon.alexa.accessory.capabilities.bulkdata.manifest.CategorySpecificData;
import com.amazon.alexa.accessory.internal.bluetooth.BleAdvertisementData;
import com.amazon.alexa.accessory.internal.bluetooth.DefaultAccessoryScanRecord;
import com.amazon.alexa.accessory.io.ByteArraySource;
import com.amazon.alexa.accessory.protocol.Device;
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass;
import com.amazon.alexa.accessory.protocol.Firmware;
import com.amazon.alexa.accessory.protocol.Fitness;
import com.amazon.alexa.accessory.protocol.Media;
import com.amazon.alexa.accessory.protocol.StateOuterClass;
import com.amazon.alexa.accessory.repositories.crypto.KeyAvailabilityState;
import com.amazon.alexa.accessory.repositories.device.DeviceFeatures;
import com.amazon.alexa.accessory.repositories.fitness.FitnessDataSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class DevicesInReach {
    public static final String PROPERTY = "accessory.devices";

    /** A band in reach: how it advertises and what it answers with once connected. */
    public static final class Band {
        private final Accessory accessory;
        private final JsonObject json;

        Band(JsonObject json) {
            this.json = json;
            this.accessory = new Accessory(json.get("address").getAsString(),
                    AccessoryTransport.Type.valueOf(json.get("transport").getAsString()), json.get("name").getAsString());
        }

        public Accessory getAccessory() {
            return accessory;
        }

        AccessoryScanRecord scanRecord() {
            JsonObject record = object(json, "scanRecord");
            return DefaultAccessoryScanRecord.createFrom(new BleAdvertisementData(integer(record, "vendorId"),
                    integer(record, "productId"), record.has("inOobeMode") && record.get("inOobeMode").getAsBoolean(),
                    bytes(record, "productSpecificData")));
        }

        int rssi() {
            return integer(object(json, "scanRecord"), "rssi");
        }

        /** Gives the session's repositories what the band answers with. */
        void serve(AccessorySession session) throws IOException {
            Set<Device.DeviceInformation> information = new LinkedHashSet<>();
            for (JsonElement element : array(json, "deviceInformation")) {
                information.add(parse(element, Device.DeviceInformation.newBuilder()));
            }
            if (!information.isEmpty()) {
                session.getDeviceRepositoryV2().provideDeviceInformationSet(information);
            }
            if (json.has("deviceConfiguration")) {
                Device.DeviceConfiguration configuration =
                        parse(json.get("deviceConfiguration"), Device.DeviceConfiguration.newBuilder());
                session.getDeviceRepository().provideDeviceConfiguration(configuration);
                session.getDeviceRepositoryV2().provideDeviceConfiguration(configuration);
            }
            if (json.has("deviceFeatures")) {
                List<DeviceFeatures.Feature> features = new ArrayList<>();
                for (JsonElement element : array(json, "deviceFeatures")) {
                    List<DeviceFeatures.SubFeature> subFeatures = new ArrayList<>();
                    for (JsonElement subFeature : array(element.getAsJsonObject(), "subFeatures")) {
                        subFeatures.add(new DeviceFeatures.SubFeature(subFeature.getAsInt()));
                    }
                    features.add(new DeviceFeatures.Feature(integer(element.getAsJsonObject(), "id"), subFeatures));
                }
                session.getDeviceRepositoryV2().provideDeviceFeatures(new DeviceFeatures(features));
            }
            Set<Firmware.FirmwareInformation> firmware = new LinkedHashSet<>();
            for (JsonElement element : array(json, "firmwareInformation")) {
                firmware.add(parse(element, Firmware.FirmwareInformation.newBuilder()));
            }
            if (!firmware.isEmpty()) {
                session.getFirmwareRepository().provideInformation(firmware.iterator().next());
                session.getFirmwareRepositoryV2().provideInformationSet(firmware);
            }
            for (JsonElement element : array(json, "states")) {
                session.getStateRepository().provideState(parse(element, StateOuterClass.State.newBuilder()));
            }
            if (json.has("keyState")) {
                // Derived keys are awaited unless the band has its keys or needs none.
                KeyAvailabilityState keyState = KeyAvailabilityState.valueOf(json.get("keyState").getAsString());
                session.getKeyExchangeProvider().provideKeyAvailabilityState(keyState);
                session.getKeyExchangeProvider().provideIsAwaitingDerivedKeys(!keyState.areKeyRequirementsSatisfied());
            }
            for (JsonElement element : array(json, "diagnostics")) {
                JsonObject diagnostics = element.getAsJsonObject();
                session.getDiagnosticsRepository().provideDiagnostics(
                        DiagnosticsOuterClass.DiagnosticsType.valueOf(diagnostics.get("type").getAsString()),
                        bytes(diagnostics, "data"));
            }
            byte[] lastToken = null;
            for (JsonElement element : array(json, "fitnessData")) {
                JsonObject chunk = element.getAsJsonObject();
                Fitness.FitnessData header = parse(chunk.get("fitnessData"), Fitness.FitnessData.newBuilder());
                byte[] data = bytes(chunk, "data");
                lastToken = header.getContinuationToken().isEmpty() ? null : header.getContinuationToken().toByteArray();
                session.getFitnessRepository().provideFitnessData(new FitnessDataSource(new ByteArraySource(data),
                        header.getFormat(), header.getSha256Checksum().isEmpty() ? null
                        : header.getSha256Checksum().toByteArray(), lastToken, header.getSize()));
            }
            if (json.has("fitnessData")) {
                // Once its records are sent, the band answers that it has nothing more after the last token.
                session.getFitnessRepository().provideFitnessData(new FitnessDataSource(
                        new ByteArraySource(new byte[0]), Fitness.FitnessDataFormat.FITNESS_DATA_FORMAT_RCD, null,
                        lastToken, 0));
            }
            for (JsonElement element : array(json, "liveFitnessData")) {
                session.getFitnessRepository().provideLiveFitnessData(
                        parse(element, Fitness.LiveFitnessData.newBuilder()));
            }
            for (JsonElement element : array(json, "mediaControls")) {
                session.getMediaRepository().provideMediaControl(Media.MediaControl.valueOf(element.getAsString()));
            }
            for (JsonElement element : array(json, "bulkData")) {
                JsonObject data = element.getAsJsonObject();
                session.getBulkDataCapability().provideData(integer(data, "category"),
                        new DataIdentifier(bytes(data, "identifier")),
                        new CategorySpecificData(bytes(data, "categorySpecificData")), bytes(data, "data"));
            }
        }
    }

    private static final DevicesInReach NONE = new DevicesInReach(Collections.emptyList());

    private final List<Band> bands;

    private DevicesInReach(List<Band> bands) {
        this.bands = bands;
    }

    /** The devices that the file named by accessory.devices describes; none without the property. */
    public static DevicesInReach fromSetting() {
        JsonObject devices = readFile();
        if (devices == null) {
            return NONE;
        }
        List<Band> bands = new ArrayList<>();
        for (JsonElement band : array(devices, "bands")) {
            bands.add(new Band(band.getAsJsonObject()));
        }
        return new DevicesInReach(Collections.unmodifiableList(bands));
    }

    /** The devices file named by accessory.devices, or null without the property. */
    public static JsonObject readFile() {
        String name = System.getProperty(PROPERTY);
        if (name == null || name.isEmpty()) {
            return null;
        }
        File file = new File(name);
        if (!file.isAbsolute()) {
            file = new File(System.getProperty("start.dir", "."), name);
        }
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Unable to read the devices file " + file, e);
        }
    }

    public List<Band> getBands() {
        return bands;
    }

    /** The band in reach at the accessory's address, or null. */
    Band find(Accessory accessory) {
        for (Band band : bands) {
            if (band.accessory.getAddress().equalsIgnoreCase(accessory.getAddress())) {
                return band;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Message> T parse(JsonElement json, Message.Builder builder)
            throws InvalidProtocolBufferException {
        JsonFormat.parser().merge(json.toString(), builder);
        return (T) builder.build();
    }

    private static JsonObject object(JsonObject json, String name) {
        return json.has(name) ? json.getAsJsonObject(name) : new JsonObject();
    }

    private static JsonArray array(JsonObject json, String name) {
        return json.has(name) ? json.getAsJsonArray(name) : new JsonArray();
    }

    private static int integer(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsInt() : 0;
    }

    private static byte[] bytes(JsonObject json, String name) {
        return json.has(name) ? Base64.getDecoder().decode(json.get(name).getAsString()) : new byte[0];
    }
}
