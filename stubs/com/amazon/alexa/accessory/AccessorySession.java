// Stand-in for the accessory SDK's AccessorySession: the app's session with one accessory. No radio link exists
// here: the session is connected while a test or the start example has connected a device to it (deviceConnected),
// and that caller plays the device through the session's repositories, control stream and bulk data capability; a
// band of the devices file (DevicesInReach) connects when asked, with its data in the repositories. A connected device
// takes the firmware packages downloaded for it and then reports their version.
package com.amazon.alexa.accessory;

import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataCapability;
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator;
import com.amazon.alexa.accessory.capabilities.diagnostics.DiagnosticsObserver;
import com.amazon.alexa.accessory.capabilities.fitness.FitnessCapability;
import com.amazon.alexa.accessory.capabilities.metrics.AccessoryMetric;
import com.amazon.alexa.accessory.capabilities.metrics.MetricsObserver;
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass;
import com.amazon.alexa.accessory.protocol.Firmware;
import com.amazon.alexa.accessory.protocol.Metrics;
import com.amazon.alexa.accessory.repositories.crypto.KeyExchangeRepository;
import com.amazon.alexa.accessory.repositories.crypto.MemoryKeyExchangeRepository;
import com.amazon.alexa.accessory.repositories.device.DeviceRepository;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceRepositoryV2;
import com.amazon.alexa.accessory.repositories.diagnostics.DiagnosticsRepository;
import com.amazon.alexa.accessory.repositories.firmware.FirmwareRepository;
import com.amazon.alexa.accessory.repositories.firmware.FirmwareRepositoryV2;
import com.amazon.alexa.accessory.repositories.firmware.FirmwareUpdateStatus;
import com.amazon.alexa.accessory.repositories.fitness.FitnessRepository;
import com.amazon.alexa.accessory.repositories.media.MediaRepository;
import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallingRepository;
import com.amazon.alexa.accessory.repositories.state.StateRepository;
import com.amazon.alexa.accessory.repositories.system.SystemRepository;
import com.amazon.alexa.accessory.streams.control.ControlStream;
import com.amazon.alexa.accessory.transport.TransportDispatcher;
import com.amazon.alexa.accessory.transport.TransportTransaction;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AccessorySession {
    private final Accessory accessory;
    private final Accessories accessories;
    private final DeviceRepository deviceRepository = new DeviceRepository(this);
    private final DeviceRepositoryV2 deviceRepositoryV2 = new DeviceRepositoryV2(this);
    private final MemoryKeyExchangeRepository keyExchangeRepository = new MemoryKeyExchangeRepository();
    private final StateRepository stateRepository = new StateRepository(this);
    private final DiagnosticsRepository diagnosticsRepository = new DiagnosticsRepository(this);
    private final FitnessRepository fitnessRepository = new FitnessRepository(this);
    private final FirmwareRepository firmwareRepository = new FirmwareRepository(this);
    private final FirmwareRepositoryV2 firmwareRepositoryV2 = new FirmwareRepositoryV2(this);
    private final MediaRepository mediaRepository = new MediaRepository(this);
    private final NonHfpCallingRepository nonHfpCallingRepository = new NonHfpCallingRepository(this);
    private final SystemRepository systemRepository = new SystemRepository(this);
    private final ControlStream controlStream = new ControlStream();
    private final List<TransportTransaction> transactions = Collections.synchronizedList(new ArrayList<>());
    private final TransportDispatcher transportDispatcher = transactions::add;
    private final BulkDataCapability bulkDataCapability;
    private FitnessCapability fitnessCapability;
    private volatile boolean connected;
    private volatile boolean released;
    private boolean servedFromDevicesFile;

    AccessorySession(Accessory accessory, Accessories accessories) {
        this.accessory = accessory;
        this.accessories = accessories;
        this.bulkDataCapability = new BulkDataCapability(accessory.getAddress(), accessories.getBulkDataOrchestrator());
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return false;
    }

    /**
     * Connects to the device: a band in reach of the devices file connects with its data; with no device connected by a
     * test or the start example, the session fails.
     */
    public void connect() {
        if (released) {
            throw new IllegalStateException("The session to " + accessory.getAddress() + " was released");
        }
        DevicesInReach.Band band = connected ? null : DevicesInReach.fromSetting().find(accessory);
        if (band != null) {
            try {
                if (!servedFromDevicesFile) {
                    band.serve(this);
                    servedFromDevicesFile = true;
                }
                deviceConnected();
                return;
            } catch (IOException e) {
                for (AccessorySessionListener listener : accessories.sessionListeners()) {
                    listener.onAccessorySessionFailed(accessory, e);
                }
                return;
            }
        }
        if (!connected) {
            for (AccessorySessionListener listener : accessories.sessionListeners()) {
                listener.onAccessorySessionFailed(accessory,
                        new IOException("No device is in reach at " + accessory.getAddress()));
            }
        }
    }

    public void release() {
        if (released) {
            return;
        }
        if (connected) {
            deviceDisconnected();
        }
        released = true;
        accessories.sessionReleased(this);
    }

    public DeviceRepository getDeviceRepository() {
        return deviceRepository;
    }

    public DeviceRepositoryV2 getDeviceRepositoryV2() {
        return deviceRepositoryV2;
    }

    public KeyExchangeRepository getKeyExchangeRepository() {
        return keyExchangeRepository;
    }

    public StateRepository getStateRepository() {
        return stateRepository;
    }

    public DiagnosticsRepository getDiagnosticsRepository() {
        return diagnosticsRepository;
    }

    public FitnessRepository getFitnessRepository() {
        return fitnessRepository;
    }

    public FirmwareRepository getFirmwareRepository() {
        return firmwareRepository;
    }

    public FirmwareRepositoryV2 getFirmwareRepositoryV2() {
        return firmwareRepositoryV2;
    }

    public MediaRepository getMediaRepository() {
        return mediaRepository;
    }

    public NonHfpCallingRepository getNonHfpCallingRepository() {
        return nonHfpCallingRepository;
    }

    public SystemRepository getSystemRepository() {
        return systemRepository;
    }

    /** The device's side of the key exchange, for a test or the start example. */
    public MemoryKeyExchangeRepository getKeyExchangeProvider() {
        return keyExchangeRepository;
    }

    public ControlStream getControlStream() {
        return controlStream;
    }

    public BulkDataCapability getBulkDataCapability() {
        return bulkDataCapability;
    }

    /** The transactions sent to the device on its transport streams so far, oldest first. */
    public List<TransportTransaction> getTransportTransactions() {
        synchronized (transactions) {
            return new ArrayList<>(transactions);
        }
    }

    /** A test or the start example connects a device to this session; the session's listeners are told. */
    public void deviceConnected() {
        if (released || connected) {
            return;
        }
        connected = true;
        fitnessCapability = new FitnessCapability(controlStream, () -> connected ? accessory : null,
                accessories.getTaskManager(), accessories.getFitnessSupplier(), transportDispatcher);
        BulkDataOrchestrator orchestrator = accessories.getBulkDataOrchestrator();
        if (orchestrator != null) {
            orchestrator.registerApi(bulkDataCapability);
        }
        for (AccessorySessionListener listener : accessories.sessionListeners()) {
            listener.onAccessorySessionConnected(accessory);
        }
    }

    /** The device goes out of reach; the session's listeners are told. */
    public void deviceDisconnected() {
        if (!connected) {
            return;
        }
        connected = false;
        fitnessCapability.dispose();
        BulkDataOrchestrator orchestrator = accessories.getBulkDataOrchestrator();
        if (orchestrator != null) {
            orchestrator.deregisterApi(bulkDataCapability);
        }
        for (AccessorySessionListener listener : accessories.sessionListeners()) {
            listener.onAccessorySessionDisconnected(accessory);
        }
    }

    /**
     * The device takes a firmware package of its component: it reports the update going on, then runs the package's
     * version, which it reports with the version name that the version code encodes (major, minor and build in bits
     * 26, 20 and 3 on).
     */
    void takeFirmware(String component, int version, File image) {
        firmwareRepository.provideUpdateStatus(new FirmwareUpdateStatus(FirmwareUpdateStatus.State.IN_PROGRESS, 0f, null));
        String versionName = ((version >>> 26) & 0xF) + "." + ((version >>> 20) & 0x3F) + "." + ((version >>> 3) & 0x1FFFF);
        Set<Firmware.FirmwareInformation> updated = new LinkedHashSet<>();
        for (Firmware.FirmwareInformation information : firmwareRepositoryV2.getProvidedInformationSet()) {
            if (!information.getName().equals(component)) {
                updated.add(information);
                continue;
            }
            Firmware.FirmwareInformation.Builder builder = information.toBuilder().setVersion(version).setVersionName(versionName);
            for (Firmware.FirmwareComponent.Builder part : builder.getComponentsBuilderList()) {
                part.setVersion(version).setSize((int) image.length());
            }
            Firmware.FirmwareInformation taken = builder.build();
            updated.add(taken);
            if (firmwareRepository.getProvidedInformation() != null
                    && firmwareRepository.getProvidedInformation().getName().equals(component)) {
                firmwareRepository.provideInformation(taken);
            }
        }
        firmwareRepositoryV2.provideInformationSet(updated);
        firmwareRepository.provideUpdateStatus(new FirmwareUpdateStatus(FirmwareUpdateStatus.State.COMPLETED, 1f, null));
    }

    /** The device reports metrics; they go to the app's MetricsObserver. */
    public void reportMetrics(List<AccessoryMetric> namedMetrics, List<Metrics.MetricsEvent> unnamedMetrics) {
        MetricsObserver observer = accessories.getMetricsObserver();
        if (observer != null) {
            observer.onMetricsAvailable(this, new ArrayList<>(namedMetrics), new ArrayList<>(unnamedMetrics));
        }
    }

    /** The device has diagnostics of the type; returns whether the app's DiagnosticsObserver takes them. */
    public boolean reportDiagnosticsAvailable(DiagnosticsOuterClass.DiagnosticsType type) {
        DiagnosticsObserver observer = accessories.getDiagnosticsObserver();
        return observer != null && observer.onDiagnosticsAvailable(this, type);
    }
}
