package com.amazon.alexa.accessory.odc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.amazon.alexa.accessory.Accessory;
import com.amazon.alexa.accessory.AccessoryTransport;
import com.amazon.alexa.accessory.Interactor;
import com.amazon.alexa.accessory.SessionSupplier;
import com.amazon.alexa.accessory.internal.PeripheralDevice;
import com.amazon.alexa.accessory.internal.bluetooth.BleAdvertisementData;
import com.amazon.alexa.accessory.internal.bluetooth.BluetoothUtils;
import com.amazon.alexa.accessory.internal.bluetooth.LowEnergyScanner;
import com.amazon.alexa.accessory.internal.util.Logger;
import com.amazon.alexa.accessory.internal.util.ObservableUtils;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.internal.util.RedactionUtil;
import com.amazon.alexa.accessory.monitor.BluetoothStateMonitor;
import com.google.common.collect.ImmutableList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The component responsible for initiating other components depending on ODC events.
 *
 * <p>Events are delivered to the user via the provided {@link OdcEventListener}.
 * </p>
 * <ol>
 *     <li>Each scan carries a unique scan id which will be delivered with scan events
 *     ({@link OdcEventListener#onScanCancelled(UUID)} and
 *     {@link OdcEventListener#onScanCompleted(UUID)})
 *     as well as for attempt suppression.</li>
 *     <li>Each connection attempt related to a scan is reported with that scan id and ends with either a
 *     {@link OdcEventListener#onConnectionAttemptFailed(UUID, OdcDevice)} event or a
 *     {@link OdcEventListener#onConnectionAttemptSucceeded(UUID, OdcDevice)} event.</li>
 * </ol>
 */
public class OdcInteractor implements Interactor {

    private final Context context;
    private final LowEnergyScanner scanner;
    private final ScanListener scanListener;
    private final OdcDeviceConnector odcDeviceConnector;
    private final OdcDeviceSupplier deviceSupplier;
    private final OdcEventListener eventListener;
    private final BluetoothStateMonitor bluetoothStateMonitor;
    private final BluetoothStateObserver bluetoothStateObserver;
    private final CompositeDisposable compositeDisposable;

    /**
     * @param context Android context
     * @param scanner {@link LowEnergyScanner} instance to scan for {@link PeripheralDevice}s
     * @param sessionSupplier {@link SessionSupplier} instance to get a session for handling {@link
     *     AccessoryTransport}s
     * @param deviceSupplier {@link OdcDeviceSupplier} instance for finding {@link OdcDevice}s to
     *     connect to
     * @param odcEventListener {@link OdcEventListener} instance for receiving events
     * @param bluetoothStateMonitor {@link BluetoothStateMonitor} instance for monitoring the bluetooth state.
     */
    @SuppressLint("VisibleForTests")
    public OdcInteractor(
            @NonNull Context context,
            @NonNull LowEnergyScanner scanner,
            @NonNull SessionSupplier sessionSupplier,
            @NonNull OdcDeviceSupplier deviceSupplier,
            @NonNull OdcEventListener odcEventListener,
            @NonNull BluetoothStateMonitor bluetoothStateMonitor) {
        this(
                scanner,
                deviceSupplier,
                odcEventListener,
                new OdcDeviceConnector(context, sessionSupplier),
                bluetoothStateMonitor,
                context);
    }

    /** Package-private constructor taking an explicit connector. */
    /*package*/ OdcInteractor(
            @NonNull LowEnergyScanner scanner,
            @NonNull OdcDeviceSupplier deviceSupplier,
            @NonNull OdcEventListener odcEventListener,
            @NonNull OdcDeviceConnector odcDeviceConnector,
            @NonNull BluetoothStateMonitor bluetoothStateMonitor,
            @NonNull Context context) {
        Preconditions.notNull(scanner, "scanner");
        Preconditions.notNull(odcEventListener, "eventListener");
        Preconditions.notNull(odcDeviceConnector, "odcDeviceConnecter");
        Preconditions.notNull(deviceSupplier, "deviceSupplier");
        Preconditions.notNull(bluetoothStateMonitor, "bluetoothStateMonitor");
        Preconditions.notNull(context, "context");

        this.scanner = scanner;
        this.deviceSupplier = deviceSupplier;
        this.eventListener = odcEventListener;
        this.odcDeviceConnector = odcDeviceConnector;
        this.bluetoothStateMonitor = bluetoothStateMonitor;
        this.bluetoothStateObserver = new BluetoothStateObserver();
        this.context = context;

        compositeDisposable = new CompositeDisposable();
        scanListener = new ScanListener();
    }

    /**
     * Each emission of queried devices replaces the discovering set and starts or stops the scan;
     * when the query stream ends or is disposed, any scan this listener owns is cancelled.
     */
    @Override
    public void activate() {
        // Schedule new scan after we get ODC devices
        Disposable scanDisposable =
                deviceSupplier
                        .queryOdcDevices()
                        .doFinally(() -> scanner.cancelScan(scanListener))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                deviceList -> {
                                    // The supplier may emit null; treating it as an empty list
                                    // cancels any running scan instead of failing the subscriber.
                                    if (deviceList == null) {
                                        deviceList = Collections.emptyList();
                                    }
                                    // The list is stored before deciding on the scan so that a
                                    // scan already running matches against the newest devices on
                                    // its next advertisement.
                                    scanListener.setDiscovering(deviceList);
                                    if (deviceList.isEmpty()) {
                                        // An empty device list means nothing can be connected, so
                                        // a running scan is stopped rather than left draining
                                        // power.
                                        scanner.cancelScan(scanListener);
                                    } else if (!scanner.isScanning(scanListener)
                                            && isBluetoothEnabled()) {
                                        // A scan is started only when none is running for this
                                        // listener and Bluetooth is usable; a Bluetooth-on event
                                        // alone never starts one, so a later emission is needed
                                        // after Bluetooth returns.
                                        scanner.startScan(scanListener);
                                    }
                                });

        // Observer registration follows the subscription setup so a Bluetooth-off event can cancel
        // a scan started by it; deactivate removes it again.
        bluetoothStateMonitor.addObserver(bluetoothStateObserver);
        compositeDisposable.add(scanDisposable);
    }

    private boolean isBluetoothEnabled() {
        // From Android 12 (API 31) scanning needs the BLUETOOTH_SCAN runtime permission, so
        // without it Bluetooth is reported as unusable even if the radio is on.
        if (VERSION.SDK_INT >= VERSION_CODES.S
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                        != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return BluetoothUtils.isBluetoothOn(context);
    }

    @Override
    public void deactivate() {
        // Disposing the subscription triggers its doFinally, which cancels the scan for this
        // listener.
        bluetoothStateMonitor.removeObserver(bluetoothStateObserver);
        ObservableUtils.dispose(compositeDisposable);
    }

    /**
     * Listener for {@link LowEnergyScanner} events that communicates events to an {@link
     * OdcEventListener}. This listener both fires
     * lifecycle related events from the scanner as well as 'attempted connection' events when
     * advertisement data matches devices that are connectable given a set of discovering devices
     * (See {@link ScanListener#setDiscovering(List)}).
     *
     * <p>In other words, ScanListener is responsible for operating on an input stream of valid
     * peripheral devices that it can connect to.</p>
     */
    private final class ScanListener implements LowEnergyScanner.Listener {

        /** The scanId associated with a scan event */
        private UUID odcScanId;

        /** Valid devices to connect to */
        @NonNull
        private volatile List<OdcDevice> discovering = ImmutableList.of();

        private final Set<OdcDeviceConnector.OdcSessionListener> sessionListeners =
                new HashSet<>();

        private ScanListener() {
            odcScanId = null;
        }

        @Override
        public void onScanStarted() {
            // A fresh id per scan ties every later scan and connection event to this scan; session
            // listeners from an earlier scan are dropped.
            odcScanId = UUID.randomUUID();
            sessionListeners.clear();
            eventListener.onScanStarted(odcScanId);
        }

        @Override
        public void onScanCompleted() {
            // Completion, cancellation and failure without a prior start have no id to report, so
            // they are only logged.
            if (odcScanId == null) {
                Logger.w(
                        "ODC: Scan completed but no scan ID (no associated start event), not notifying listener");
                return;
            }
            eventListener.onScanCompleted(odcScanId);
            sessionListeners.clear();
        }

        @Override
        public void onScanCancelled() {
            if (odcScanId == null) {
                Logger.w(
                        "ODC: Scan cancelled but no scan ID (no associated start event), not notifying listener");
                return;
            }
            // Only cancellation stops the session timers; completion and failure merely forget the
            // session listeners.
            eventListener.onScanCancelled(odcScanId);
            // Cancel the timers for all the sessions related to this scan
            for (OdcDeviceConnector.OdcSessionListener sessionListener : sessionListeners) {
                sessionListener.cancelTimers();
            }
            sessionListeners.clear();
        }

        @Override
        public void onScanFailed(int errorCode) {
            if (odcScanId == null) {
                Logger.w(
                        "ODC: Scan failed with error code "
                                + errorCode
                                + ", but no scan ID (no associated start event), not notifying listener");
                return;
            }
            eventListener.onScanFailed(odcScanId, errorCode);
            sessionListeners.clear();
        }

        @Override
        public void onPeripheralFound(
                PeripheralDevice discoveredDevice, BleAdvertisementData advertisement, int rssi) {
            // A null scan id (no onScanStarted yet) is logged as "null".
            Logger.d(
                    "ODC: Scan ID "
                            + odcScanId
                            + " discovered "
                            + RedactionUtil.redact(discoveredDevice)
                            + " with RSSI of "
                            + rssi);

            // Every matching device gets its own connection attempt, so one advertisement can
            // start several attempts.
            for (OdcDevice odcDevice : discovering) {
                if (odcDevice
                        .getAdvertisingStrategy()
                        .doesMatch(advertisement, odcDevice.getAccessory())) {
                    // The discovered peripheral is wrapped as a GATT accessory and paired with the
                    // configured accessory; the current scan id is captured in the listener so
                    // later connection events report the scan that found it.
                    OdcDeviceConnector.OdcSessionListener sessionListener =
                            odcDeviceConnector.attemptConnection(
                                    new Accessory(
                                            discoveredDevice.getAddress(),
                                            AccessoryTransport.Type.GATT),
                                    odcDevice.getAccessory(),
                                    new ConnectorListener(odcScanId, odcDevice));
                    // A null result means no session was created, so there is nothing to cancel
                    // later.
                    if (sessionListener != null) {
                        sessionListeners.add(sessionListener);
                    }
                }
            }
        }

        /**
         * Copied into an immutable list and published through a volatile field, so the scan
         * callback iterates a stable snapshot even if the caller changes its list.
         */
        private void setDiscovering(@NonNull List<OdcDevice> devices) {
            discovering = ImmutableList.copyOf(devices);
        }
    }

    /**
     * A listener for OdcConnector to notify connection related events.
     *
     * <p>
     * Connection attempts are still related to a scan, so this listener communicates that data
     * along with any events that relate to the connection lifecycle.
     * </p>
     */
    private final class ConnectorListener implements OdcDeviceConnector.OdcConnectorListener {

        @NonNull private final OdcDevice odcDevice;
        @Nullable private final UUID odcScanId;

        /**
         * The scan id may be null when a connection is attempted before any scan start; events
         * other than suppression are then only logged.
         */
        private ConnectorListener(@Nullable UUID odcScanId, @NonNull OdcDevice odcDevice) {
            this.odcScanId = odcScanId;
            this.odcDevice = odcDevice;
        }

        @Override
        public void onAttemptSuppressed(
                @NonNull OdcEventListener.AttemptSuppressedReason attemptSuppressedReason) {
            Logger.i(
                    "ODC: ODC connection attempt already in progress. New connection attempt"
                            + " suppressed with reason:"
                            + attemptSuppressedReason.getReason());
            // Suppression is forwarded even with a null scan id, unlike the other connection
            // events.
            eventListener.onAttemptSuppressed(odcScanId, attemptSuppressedReason);
        }

        @Override
        public void onOdcConnectionRenderedUnnecessary() {
            if (odcScanId == null) {
                Logger.w(
                        "ODC: ODC connection rendered unnecessary but no scan ID (no associated start event), not notifying listener");
                return;
            }
            eventListener.onOdcConnectionRenderedUnnecessary(odcScanId);
        }

        @Override
        public void onConnectionAttempted() {
            if (odcScanId == null) {
                Logger.w(
                        "ODC: Connection attempted but no scan ID (no associated start event), not notifying listener");
                return;
            }
            eventListener.onConnectionAttempted(odcScanId, odcDevice);
        }

        @Override
        public void onTransportConnected() {
            if (odcScanId == null) {
                Logger.w(
                        "ODC: Ble Connected but no scan ID (no associated start event),"
                                + " not notifying listener");
                return;
            }
            eventListener.onTransportConnected(odcScanId, odcDevice);
        }

        @Override
        public void onTransportDisconnected() {
            if (odcScanId == null) {
                Logger.w(
                        "ODC: Ble disconnected but no scan ID (no associated start event),"
                                + " not notifying listener");
                return;
            }
            eventListener.onTransportDisconnected(odcScanId, odcDevice);
        }

        @Override
        public void onConnectionSuccessful() {
            if (odcScanId == null) {
                Logger.w(
                        "ODC: Connection attempt successful but no scan ID (no associated start"
                                + " event), not notifying listener");
                return;
            }
            eventListener.onConnectionAttemptSucceeded(odcScanId, odcDevice);
        }

        @Override
        public void onConnectionFailed() {
            if (odcScanId == null) {
                Logger.w(
                        "ODC: Connection attempt failed but no scan ID (no associated start"
                                + " event), not notifying listener");
                return;
            }
            eventListener.onConnectionAttemptFailed(odcScanId, odcDevice);
        }
    }

    /** Bluetooth state observer */
    private final class BluetoothStateObserver implements BluetoothStateMonitor.Observer {
        @Override
        public void onBluetoothEnabled() {
            Logger.i("ODC: OdcInteractor notified that bluetooth is enabled");
        }

        @Override
        public void onBluetoothDisabled() {
            Logger.i("ODC: OdcInteractor notified that bluetooth is disabled");
            // Only a scan owned by this listener is cancelled; re-enabling Bluetooth does not
            // restart it.
            if (scanner.isScanning(scanListener)) {
                Logger.i("ODC: Cancelling ODC scan when bluetooth is turned off");
                scanner.cancelScan(scanListener);
            }
        }
    }
}
