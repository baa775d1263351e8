// Stand-in for the accessory SDK's Accessories: the app's entry to its devices. It keeps the sessions, one per
// accessory, and what the app configured it with. The devices in reach are those of the devices file
// (DevicesInReach); otherwise none is in reach until a test or the start example connects one to a session
// (AccessorySession.deviceConnected) and plays it.
package com.amazon.alexa.accessory;

import android.content.Context;
import com.amazon.alexa.accessory.capabilities.bulkdata.BulkDataOrchestrator;
import com.amazon.alexa.accessory.capabilities.diagnostics.DiagnosticsObserver;
import com.amazon.alexa.accessory.capabilities.metrics.MetricsObserver;
import com.amazon.alexa.accessory.crypto.CryptoKeyDataStore;
import com.amazon.alexa.accessory.internal.session.DefaultSessionSupplier;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.kota.FileSystemFirmwareSupplier;
import com.amazon.alexa.accessory.kota.InventoryUpdate;
import com.amazon.alexa.accessory.kota.KotaDownloader;
import com.amazon.alexa.accessory.kota.UpdateRequest;
import com.amazon.alexa.accessory.metrics.AccessoryMetricsService;
import com.amazon.alexa.accessory.metrics.AccessoryMetricsServiceHolder;
import com.amazon.alexa.accessory.metrics.MetricsCollector;
import com.amazon.alexa.accessory.odc.EmptyOdcDeviceSupplier;
import com.amazon.alexa.accessory.odc.OdcAdvertisingStrategy;
import com.amazon.alexa.accessory.odc.OdcAdvertisingStrategyType;
import com.amazon.alexa.accessory.odc.OdcCompatibilityChecker;
import com.amazon.alexa.accessory.odc.OdcDevice;
import com.amazon.alexa.accessory.odc.OdcDeviceSupplier;
import com.amazon.alexa.accessory.odc.OdcEventListener;
import com.amazon.alexa.accessory.persistence.device.DeviceDatabase;
import com.amazon.alexa.accessory.protocol.Device;
import com.amazon.alexa.accessory.registration.RegistrationSupplier;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceGroup;
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2;
import com.amazon.alexa.accessory.repositories.fitness.FitnessSupplier;
import com.amazon.alexa.accessory.repositories.fitness.UnsupportedFitnessSupplier;
import com.amazon.alexa.accessory.repositories.nonhfpcalling.NonHfpCallController;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class Accessories {
    private final Context context;
    private final DefaultSessionSupplier sessionSupplier;
    private final DeviceSupplierV2 deviceSupplier;
    private final FitnessSupplier fitnessSupplier;
    private final BulkDataOrchestrator bulkDataOrchestrator;
    private final MetricsObserver metricsObserver;
    private final DiagnosticsObserver diagnosticsObserver;
    private final OdcDeviceSupplier odcDeviceSupplier;
    private final Set<String> odcSupportedDeviceTypes;
    private final NonHfpCallController nonHfpCallController;
    private final RegistrationSupplier registrationSupplier;
    private final CryptoKeyDataStore cryptoKeyDataStore = new CryptoKeyDataStore();
    private final TaskManager taskManager = new TaskManager();
    private final AccessoryScanner scanner = new AccessoryScanner();
    private final CompanionDeviceModule companionDeviceModule = new CompanionDeviceModule(this);
    private final BluetoothBondMonitor bluetoothBondMonitor;
    private final AccessoriesConfiguration configuration = new AccessoriesConfiguration();
    private volatile boolean bound;

    private Accessories(Builder builder) {
        this.context = builder.context;
        this.sessionSupplier = builder.sessionSupplier != null ? builder.sessionSupplier : new DefaultSessionSupplier();
        this.deviceSupplier = builder.deviceSupplier != null ? builder.deviceSupplier : new DeviceDatabase(context);
        this.fitnessSupplier = builder.fitnessSupplier != null ? builder.fitnessSupplier : new UnsupportedFitnessSupplier();
        this.bulkDataOrchestrator = builder.bulkDataOrchestrator;
        this.metricsObserver = builder.metricsObserver;
        this.diagnosticsObserver = builder.diagnosticsObserver;
        this.odcDeviceSupplier = builder.odcDeviceSupplier != null ? builder.odcDeviceSupplier : new EmptyOdcDeviceSupplier();
        this.odcSupportedDeviceTypes = builder.odcSupportedDeviceTypes;
        this.nonHfpCallController = builder.nonHfpCallController;
        this.registrationSupplier = builder.registrationSupplier;
        this.bluetoothBondMonitor = new BluetoothBondMonitor(context);
        if (builder.odcEventListener != null) {
            configuration.getOdcEventListeners().add(builder.odcEventListener);
        }
        if (builder.accessoryMetricsService != null) {
            AccessoryMetricsServiceHolder.getInstance().set(builder.accessoryMetricsService);
        }
        if (builder.firmwareSupplier != null) {
            builder.firmwareSupplier.addPackageListener(this::firmwareDownloaded);
        }
    }

    /** A downloaded firmware package goes to the connected device of the update request's serial number. */
    private void firmwareDownloaded(UpdateRequest updateRequest, InventoryUpdate inventoryUpdate, File image) {
        for (AccessorySession session : getActiveSessions()) {
            if (session.isConnected() && session.getDeviceRepositoryV2().getProvidedDeviceInformationSet().stream()
                    .anyMatch(device -> device.getSerialNumber().equals(updateRequest.getDeviceSerialNumber()))) {
                session.takeFirmware(inventoryUpdate.getSoftwareComponent().getSoftwareComponentId(),
                        inventoryUpdate.getTargetSoftwareComponentVersionCode(), image);
            }
        }
    }

    /**
     * Binds the SDK's service to the app; sessions can be used once bound. From then on the service connects each
     * device that the app's ODC device supplier offers (on-demand connection) once it is in reach and not connected.
     */
    public void bind(Context context) {
        bound = true;
        odcDeviceSupplier.queryOdcDevices().subscribe(devices -> {
            for (OdcDevice device : devices) {
                AccessorySession session = getSession(device.getAccessory());
                if ((session == null || !session.isConnected())
                        && DevicesInReach.fromSetting().find(device.getAccessory()) != null) {
                    createSession(device.getAccessory()).connect();
                }
            }
        });
    }

    public boolean isBound() {
        return bound;
    }

    public AccessorySession getSession(Accessory accessory) {
        return sessionSupplier.getSession(accessory);
    }

    /** The session with the accessory, made if there is none; listeners are told of a new one. */
    public AccessorySession createSession(Accessory accessory) {
        Preconditions.notNull(accessory, "accessory");
        AccessorySession session;
        synchronized (sessionSupplier) {
            session = sessionSupplier.getSession(accessory);
            if (session != null) {
                return session;
            }
            session = new AccessorySession(accessory, this);
            sessionSupplier.putSession(session);
        }
        for (AccessorySessionListener listener : sessionListeners()) {
            listener.onAccessorySessionCreated(accessory);
        }
        return session;
    }

    public List<AccessorySession> getActiveSessions() {
        return sessionSupplier.getActiveSessions();
    }

    public void addSessionListener(AccessorySessionListener listener) {
        sessionSupplier.addSessionListener(listener);
    }

    public void removeSessionListener(AccessorySessionListener listener) {
        sessionSupplier.removeSessionListener(listener);
    }

    /**
     * Links the accessory: its device group is registered on the phone, over the accessory's transport, and its devices
     * to the signed-in user through the app's registration supplier. That needs the device, so linking fails unless a
     * device is connected to the accessory's session; it fails too when the registration is refused.
     */
    public void linkAccessory(Accessory accessory, AccessoryLinkListener listener) {
        AccessorySession session = getSession(accessory);
        if (session == null || !session.isConnected()) {
            listener.onAccessoryLinkFailed(accessory, new IOException("No device is connected at " + accessory.getAddress()));
            return;
        }
        if (!(deviceSupplier instanceof DeviceDatabase)) {
            listener.onAccessoryLinkFailed(accessory, new IllegalStateException("The device supplier keeps no links"));
            return;
        }
        List<com.amazon.alexa.accessory.repositories.device.v2.Device> devices = new ArrayList<>();
        for (Device.DeviceInformation information : session.getDeviceRepositoryV2().getProvidedDeviceInformationSet()) {
            devices.add(com.amazon.alexa.accessory.repositories.device.v2.Device.newBuilder()
                    .serialNumber(information.getSerialNumber())
                    .name(information.getName())
                    .type(information.getDeviceType())
                    .build());
        }
        DeviceGroup group = DeviceGroup.newBuilder().identifier(accessory.getAddress())
                .transport(accessory.getTransport()).devices(devices).build();
        registrationSupplier.register(group).subscribe(() -> {
            ((DeviceDatabase) deviceSupplier).putDeviceGroup(group);
            listener.onAccessoryLinked(accessory);
        }, error -> listener.onAccessoryLinkFailed(accessory, error));
    }

    /** Unlinks the accessory: its device group is removed and its session released. */
    public void unlinkAccessory(Accessory accessory, AccessoryLinkListener listener) {
        if (!deviceSupplier.hasDeviceGroup(accessory.getAddress()).blockingGet()
                || !(deviceSupplier instanceof DeviceDatabase)) {
            listener.onAccessoryUnlinkFailed(accessory, new IllegalStateException(accessory.getAddress() + " is not linked"));
            return;
        }
        ((DeviceDatabase) deviceSupplier).removeDeviceGroup(accessory.getAddress());
        cryptoKeyDataStore.invalidateAllCryptoKeys(accessory.getAddress());
        AccessorySession session = getSession(accessory);
        if (session != null) {
            session.release();
        }
        listener.onAccessoryUnlinked(accessory);
    }

    public DeviceSupplierV2 getDeviceSupplier() {
        return deviceSupplier;
    }

    public OdcDeviceSupplier getOdcDeviceSupplier() {
        return odcDeviceSupplier;
    }

    public OdcCompatibilityChecker getOdcCompatibilityChecker() {
        return new OdcCompatibilityChecker.TypeBasedOdcCompatibilityChecker(odcSupportedDeviceTypes);
    }

    public OdcAdvertisingStrategy getOdcAdvertisingStrategy(OdcAdvertisingStrategyType type) {
        switch (type) {
            case BTSIG_ADVERTISING_STRATEGY:
                return new OdcAdvertisingStrategy.BtSigAdvertisingStrategy(cryptoKeyDataStore);
            default:
                return new OdcAdvertisingStrategy.NoopAdvertisingStrategy();
        }
    }

    public AccessoryScanner getScanner() {
        return scanner;
    }

    public CompanionDeviceModule getCompanionDeviceModule() {
        return companionDeviceModule;
    }

    public BluetoothBondMonitor getBluetoothBondMonitor() {
        return bluetoothBondMonitor;
    }

    /** Forgets the keys negotiated with devices. */
    public CryptoKeyDataStore getKeyInvalidator() {
        return cryptoKeyDataStore;
    }

    public AccessoriesConfiguration getConfiguration() {
        return configuration;
    }

    public NonHfpCallController getNonHfpCallController() {
        return nonHfpCallController;
    }

    List<AccessorySessionListener> sessionListeners() {
        return sessionSupplier.getSessionListeners();
    }

    void sessionReleased(AccessorySession session) {
        sessionSupplier.removeSession(session);
        for (AccessorySessionListener listener : sessionListeners()) {
            listener.onAccessorySessionReleased(session.getAccessory());
        }
    }

    TaskManager getTaskManager() {
        return taskManager;
    }

    FitnessSupplier getFitnessSupplier() {
        return fitnessSupplier;
    }

    BulkDataOrchestrator getBulkDataOrchestrator() {
        return bulkDataOrchestrator;
    }

    MetricsObserver getMetricsObserver() {
        return metricsObserver;
    }

    DiagnosticsObserver getDiagnosticsObserver() {
        return diagnosticsObserver;
    }

    public static final class Builder {
        private final Context context;
        private DefaultSessionSupplier sessionSupplier;
        private DeviceSupplierV2 deviceSupplier;
        private FitnessSupplier fitnessSupplier;
        private BulkDataOrchestrator bulkDataOrchestrator;
        private MetricsObserver metricsObserver;
        private DiagnosticsObserver diagnosticsObserver;
        private OdcDeviceSupplier odcDeviceSupplier;
        private OdcEventListener odcEventListener;
        private Set<String> odcSupportedDeviceTypes = Collections.emptySet();
        private NonHfpCallController nonHfpCallController;
        private AccessoryMetricsService accessoryMetricsService;
        private FileSystemFirmwareSupplier firmwareSupplier;
        private RegistrationSupplier registrationSupplier;

        public Builder(Context context) {
            Preconditions.notNull(context, "context");
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder speechRecognizer(SpeechRecognizer speechRecognizer) {
            return this;
        }

        public Builder diagnosticsObserver(DiagnosticsObserver diagnosticsObserver) {
            this.diagnosticsObserver = diagnosticsObserver;
            return this;
        }

        public Builder metricsObserver(MetricsObserver metricsObserver) {
            this.metricsObserver = metricsObserver;
            return this;
        }

        public Builder deviceSupplier(DeviceSupplierV2 deviceSupplier) {
            this.deviceSupplier = deviceSupplier;
            return this;
        }

        public Builder firmwareSupplier(FileSystemFirmwareSupplier firmwareSupplier) {
            this.firmwareSupplier = firmwareSupplier;
            return this;
        }

        public Builder kotaDownloader(KotaDownloader kotaDownloader) {
            return this;
        }

        public Builder buildStageProvider(BuildStageProvider buildStageProvider) {
            return this;
        }

        public Builder registrationSupplier(RegistrationSupplier registrationSupplier) {
            this.registrationSupplier = registrationSupplier;
            return this;
        }

        public Builder userSupplier(UserSupplier userSupplier) {
            return this;
        }

        public Builder sessionSupplier(DefaultSessionSupplier sessionSupplier) {
            this.sessionSupplier = sessionSupplier;
            return this;
        }

        public Builder centralSupplier(CentralSupplier centralSupplier) {
            return this;
        }

        public Builder accessoryServiceConfigurationSupplier(AccessoryServiceConfigurationSupplier supplier) {
            return this;
        }

        public Builder metricsCollector(MetricsCollector metricsCollector) {
            return this;
        }

        public Builder accessoryMetricsService(AccessoryMetricsService accessoryMetricsService) {
            this.accessoryMetricsService = accessoryMetricsService;
            return this;
        }

        public Builder accessoryAttributes(AccessoryAttributes accessoryAttributes) {
            return this;
        }

        public Builder odcDeviceSupplier(OdcDeviceSupplier odcDeviceSupplier) {
            this.odcDeviceSupplier = odcDeviceSupplier;
            return this;
        }

        public Builder odcSupportedDeviceTypes(Set<String> odcSupportedDeviceTypes) {
            this.odcSupportedDeviceTypes = odcSupportedDeviceTypes;
            return this;
        }

        public Builder odcEventListener(OdcEventListener odcEventListener) {
            this.odcEventListener = odcEventListener;
            return this;
        }

        public Builder bulkDataOrchestrator(BulkDataOrchestrator bulkDataOrchestrator) {
            this.bulkDataOrchestrator = bulkDataOrchestrator;
            return this;
        }

        public Builder fitnessSupplier(FitnessSupplier fitnessSupplier) {
            this.fitnessSupplier = fitnessSupplier;
            return this;
        }

        public Builder nonHfpCallController(NonHfpCallController nonHfpCallController) {
            this.nonHfpCallController = nonHfpCallController;
            return this;
        }

        public Accessories build() {
            return new Accessories(this);
        }
    }
}
