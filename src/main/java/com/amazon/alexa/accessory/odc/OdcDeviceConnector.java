package com.amazon.alexa.accessory.odc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.amazon.alexa.accessory.Accessory;
import com.amazon.alexa.accessory.AccessorySessionListener;
import com.amazon.alexa.accessory.SessionSupplier;
import com.amazon.alexa.accessory.internal.bluetooth.BluetoothUtils;
import com.amazon.alexa.accessory.internal.util.Logger;
import com.amazon.alexa.accessory.internal.util.Preconditions;
import com.amazon.alexa.accessory.internal.util.RedactionUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * Handles the connection attempt to the appropriate {@link Accessory} when an out-of-band connection
 * is discovered
 */
class OdcDeviceConnector {
    /**
     * The GATT link must come up within five seconds of the attempt starting.
     */
    private static final long MAX_ODC_BLE_CONNECTION_TIME_MS = TimeUnit.SECONDS.toMillis(5);
    /**
     * Once GATT is up, the BTC session gets twenty more seconds to connect.
     */
    private static final long MAX_ODC_BTC_CONNECTION_TIME_MS = TimeUnit.SECONDS.toMillis(20);

    private final SessionSupplier sessionSupplier;
    private final GattConnector gattConnector;
    private final Handler handler;

    /**
     * Addresses of BTC accessories with an attempt in flight; a plain HashSet, so callers are
     * assumed to use one thread.
     */
    private final Set<String> odcConnectionsInProgress = new HashSet<>();

    /**
     * Create an OdcDeviceConnector
     * @param context Used to get the {@link BluetoothManager} from the application context.
     * @param sessionSupplier {@link SessionSupplier} against which to attempt connection.
     */
    OdcDeviceConnector(Context context, SessionSupplier sessionSupplier) {
        this(sessionSupplier, new GattConnector(context), new Handler());
    }

    /**
     * Create an OdcDeviceConnector
     * @param sessionSupplier {@link SessionSupplier} against which to attempt connection.
     * @param gattConnector {@link GattConnector} to attempt gatt connection for ODC matched accessories
     * @param handler {@link Handler} on which the connection timers are posted
     */
    OdcDeviceConnector(SessionSupplier sessionSupplier, GattConnector gattConnector, Handler handler) {
        Preconditions.notNull(sessionSupplier, "sessionSupplier");
        Preconditions.notNull(gattConnector, "bondConnector");
        Preconditions.notNull(handler, "handler");

        this.sessionSupplier = sessionSupplier;
        this.gattConnector = gattConnector;

        this.handler = handler;
    }

    /**
     * Attempt to establish the Bluetooth transport connection, then establish the application
     * connection to the ODC-matched device.
     */
    OdcSessionListener attemptConnection(Accessory odcEnrolledAccessory, Accessory otherAccessoryFromPair,
                                         OdcConnectorListener odcListener) {
        Preconditions.notNull(odcEnrolledAccessory, "bleAccessory");
        Preconditions.notNull(otherAccessoryFromPair, "btcAccessory");
        Preconditions.notNull(odcListener, "listener");

        // The active session check is made on the BTC accessory of the pair: the session supplier
        // always reports no session for BLE accessories, so checking the BLE accessory would let the
        // ODC connection attempt proceed even when a BTC session is already connected.

        if (sessionSupplier.hasActiveSession(otherAccessoryFromPair)) {
            // Checked first because an already connected BTC session makes ODC pointless.
            odcListener.onAttemptSuppressed(OdcEventListener.AttemptSuppressedReason.BTC_SESSION_EXISTS);
            return null;
        }

        if (gattConnector.getGattStatus(odcEnrolledAccessory) == GattConnector.GattStatus.CONNECTED) {
            odcListener.onAttemptSuppressed(OdcEventListener.AttemptSuppressedReason.BLE_SESSION_EXISTS);
            return null;
        }

        // Keyed on the BTC address, so a second attempt for the same pair is suppressed until the
        // first finishes.
        if (odcConnectionsInProgress.contains(otherAccessoryFromPair.getAddress())) {
            odcListener.onAttemptSuppressed(OdcEventListener.AttemptSuppressedReason.CONNECTION_ATTEMPT_EXISTS_FOR_MATCHING_BTC_ACCESSORY);
            return null;
        }

        Logger.i("ODC: Attempting ODC connection to accessory " + RedactionUtil.redact(odcEnrolledAccessory));
        // Added before the GATT request so a concurrent check already sees the attempt.
        odcConnectionsInProgress.add(otherAccessoryFromPair.getAddress());
        odcListener.onConnectionAttempted();

        // If the session listener isn't added now, the BTC accessory connection event can get lost
        OdcSessionListener sessionListener = new OdcSessionListener(otherAccessoryFromPair, odcEnrolledAccessory,
                odcListener, handler);
        sessionSupplier.addSessionListener(sessionListener);

        // It is important that we check whether the gatt attempt was successful, and if not, clean up the
        // session listener. We return null to the caller in this case.
        if (!gattConnector.attemptConnection(odcEnrolledAccessory, odcListener)) {
            // Removes the listener, reports failure and clears the in-progress entry.
            sessionListener.cleanUp();
            return null;
        }
        // The BLE timer starts only after the GATT request was issued.
        sessionListener.startBleConnectionTimer();
        return sessionListener;
    }

    interface OdcConnectorListener {
        /**
         * Invoked when the ODC connection attempt is suppressed due to various potential
         * conflicts with existing connections
         */
        void onAttemptSuppressed(OdcEventListener.AttemptSuppressedReason attemptSuppressedReason);

        /**
         * Invoked when the requisite GATT connection has succeeded.
         */
        void onTransportConnected();

        /**
         * Invoked when the GATT connection has disconnected.
         */
        void onTransportDisconnected();

        /**
         * Invoked when the connection attempt succeeds.
         */
        void onConnectionSuccessful();

        /**
         * Invoked when the connection attempt fails in a manner that isn't due to an ongoing
         * conflicting connection event (e.g. a timeout event that expires without GATT connecting).
         */
        void onConnectionFailed();

        /**
         * Invoked when the first connection attempt has been initiated - after passing all
         * sanity checks.
         */
        void onConnectionAttempted();

        /**
         * Invoked when the device has reconnected normally (i.e. not via ODC). In this case,
         * we won't consider this to be a success or failure, rather we will go through a no-op
         */
        void onOdcConnectionRenderedUnnecessary();
    }

    /***
     * Service class implementation - tracks a single lifecycle of an ODC-extant connection
     */
    final class OdcSessionListener extends AccessorySessionListener {
        private final Accessory btcAccessory;
        private final Accessory bleAccessory;
        private final OdcConnectorListener listener;
        private final Handler handler;
        /**
         * Guards against reporting an outcome twice: set by the first of success or cleanup, after
         * which both are no-ops.
         */
        private boolean isOdcReconnectionComplete = false;
        private Runnable bleTimer = null;
        private Runnable btcTimer = null;

        private OdcSessionListener(Accessory btcAccessory, Accessory bleAccessory,
                                   OdcConnectorListener listener, Handler handler) {
            this.btcAccessory = btcAccessory;
            this.bleAccessory = bleAccessory;
            this.listener = listener;
            this.handler = handler;
        }

        @Override
        public void onAccessorySessionConnected(Accessory accessory) {
            // Sessions for other accessories are ignored.
            if (accessory.equals(btcAccessory)) {
                if (isOdcReconnectionComplete) {
                    return;
                }
                // Timers are cancelled first so a pending timeout cannot fire cleanUp after
                // success.
                cancelTimers();

                isOdcReconnectionComplete = true;
                sessionSupplier.removeSessionListener(this);

                odcConnectionsInProgress.remove(btcAccessory.getAddress());

                GattConnector.GattStatus gattStatus = gattConnector.getGattStatus(bleAccessory);
                // No recorded GATT state means the ODC link never came up, so the reconnection
                // happened some other way.
                if (gattStatus == GattConnector.GattStatus.UNKNOWN) {
                    Logger.d("ODCAccessory " + RedactionUtil.redact(bleAccessory)
                            + " reconnected via mechanism other than ODC");
                    listener.onOdcConnectionRenderedUnnecessary();
                } else {
                    listener.onConnectionSuccessful();
                }

                // Drops the GATT state so a later attempt for this accessory starts from UNKNOWN.
                gattConnector.cleanUp(bleAccessory);
            }
        }

        // Invoked when the GATT attempt could not be started, or when a timeout expired
        // without the connection completing
        private void cleanUp() {
            // A no-op once an outcome has been reported.
            if (isOdcReconnectionComplete) {
                return;
            }
            isOdcReconnectionComplete = true;

            sessionSupplier.removeSessionListener(this);

            listener.onConnectionFailed();

            odcConnectionsInProgress.remove(btcAccessory.getAddress());

            gattConnector.cleanUp(bleAccessory);
        }

        /**
         * Start the timer to track the maximum lifespan of the initial BLE connection.
         */
        private void startBleConnectionTimer() {
            Logger.d("ODC: starting BLE connection timer for ODC connection attempt to " + btcAccessory.getName());
            // The Runnable is kept so cancelTimers can remove exactly this callback.
            bleTimer = this::onBleConnectionTimeout;
            handler.postDelayed(bleTimer, MAX_ODC_BLE_CONNECTION_TIME_MS);
        }

        /**
         * Start the timer to track the maximum lifespan of the BTC connection attempt.
         */
        private void startBtcConnectionTimer() {
            Logger.d("ODC: starting BTC connection timer for ODC connection attempt to " + btcAccessory.getName());
            btcTimer = this::onBtcConnectionTimeout;
            handler.postDelayed(btcTimer, MAX_ODC_BTC_CONNECTION_TIME_MS);
        }

        /**
         * Invoked when the BLE connection expires. We only clean up if the GATT connection never
         * succeeded. Otherwise, we start waiting on the BTC connection.
         */
        private void onBleConnectionTimeout() {
            Logger.d("ODC: hit BLE timeout for ODC connection attempt to " + btcAccessory.getName());
            GattConnector.GattStatus gattStatus = gattConnector.getGattStatus(bleAccessory);

            if (!isOdcReconnectionComplete) {
                // GATT never reported a state, so the attempt fails; any recorded state, even
                // PREVIOUSLY_CONNECTED, moves on to wait for BTC.
                if (gattStatus == GattConnector.GattStatus.UNKNOWN) {
                    cleanUp();
                } else {
                    startBtcConnectionTimer();
                }
            }

            // Cleared so cancelTimers does not try to remove a callback that already ran.
            bleTimer = null;
        }

        /**
         * Invoked in the event that the BTC connection failed after a successful BLE GATT connection.
         * We call cleanUp() here only.
         */
        private void onBtcConnectionTimeout() {
            Logger.d("ODC: hit BTC timeout for ODC connection attempt to " + btcAccessory.getName());
            // cleanUp is a no-op if the BTC session already connected.
            cleanUp();
            btcTimer = null;
        }

        /**
         * If we have an existing bleTimer or btcTimer from this class, cancel it via the handler.
         */
        public void cancelTimers() {
            if (bleTimer != null) {
                handler.removeCallbacks(bleTimer);
                bleTimer = null;
            }

            if (btcTimer != null) {
                handler.removeCallbacks(btcTimer);
                btcTimer = null;
            }
        }
    }

    /**
     * Handles connecting to the BLE accessory and tracks the GATT connection state of each
     * accessory it connects to.
     */
    static class GattConnector {
        /**
         * Keyed by BLE address; a missing entry reads as UNKNOWN.
         */
        private final ConcurrentMap<String, GattStatus> accessoryBleConnectedStateMap;
        /**
         * Keyed by BLE address; the callback of the current attempt and the GATT client it reported.
         */
        private final ConcurrentMap<String, BluetoothGattCallback> gattCallbackMap;
        private final ConcurrentMap<String, BluetoothGatt> gattClientMap;
        private final Context context;
        private final BluetoothManager bluetoothManager;

        GattConnector(Context context) {
            this.accessoryBleConnectedStateMap = new ConcurrentHashMap<>();
            this.gattCallbackMap = new ConcurrentHashMap<>();
            this.gattClientMap = new ConcurrentHashMap<>();
            this.context = context;
            bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        }

        /**
         * @return true once the GATT connection has been requested.
         */
        boolean attemptConnection(Accessory bleAccessory, OdcConnectorListener listener) {
            BluetoothAdapter adapter = bluetoothManager.getAdapter();

            BluetoothDevice device = adapter.getRemoteDevice(bleAccessory.getAddress());

            // The last argument is passed to BluetoothUtils.connectGatt as it stands.
            BluetoothGattCallback callback = new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    Logger.d("ODC observed GATT connection state changed for %s: %d", RedactionUtil.redact(), newState);

                    // A callback from an attempt that is no longer current closes its own client.
                    if (gattCallbackMap.get(bleAccessory.getAddress()) != this) {
                        gatt.disconnect();
                        gatt.close();
                        return;
                    }
                    gattClientMap.put(bleAccessory.getAddress(), gatt);

                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            Logger.d("State is connected");
                            // attemptConnection() gets called only when the BLE session for this accessory does not exist.
                            listener.onTransportConnected();
                            // Recorded after the listener call; connector checks read the map, not
                            // the callback.
                            accessoryBleConnectedStateMap.put(bleAccessory.getAddress(), GattStatus.CONNECTED);
                            break;

                        case BluetoothProfile.STATE_CONNECTING:
                            Logger.d("State is connecting");
                            break;

                        case BluetoothProfile.STATE_DISCONNECTED:
                            Logger.d("State is disconnected");
                            listener.onTransportDisconnected();
                            // Disconnects keep a non-UNKNOWN state so the BLE timeout still waits
                            // for BTC.
                            accessoryBleConnectedStateMap.put(bleAccessory.getAddress(), GattStatus.PREVIOUSLY_CONNECTED);
                            break;

                        case BluetoothProfile.STATE_DISCONNECTING:
                            Logger.d("State is disconnecting");
                            accessoryBleConnectedStateMap.put(bleAccessory.getAddress(), GattStatus.PREVIOUSLY_CONNECTED);
                            break;

                        default:
                            Logger.d("Unknown state");
                            // Any other state resets to UNKNOWN, which makes a pending BLE timeout
                            // fail the attempt.
                            accessoryBleConnectedStateMap.put(bleAccessory.getAddress(), GattStatus.UNKNOWN);
                    }
                }
            };
            gattCallbackMap.put(bleAccessory.getAddress(), callback);
            BluetoothUtils.connectGatt(device, context, false, callback, 2);
            // Always true once the request is made; failures surface only through the callback and
            // timers.
            return true;
        }

        public void cleanUp(Accessory bleAccessory) {
            accessoryBleConnectedStateMap.remove(bleAccessory.getAddress());
            gattCallbackMap.remove(bleAccessory.getAddress());
            BluetoothGatt gatt = gattClientMap.remove(bleAccessory.getAddress());
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        /**
         * Returns UNKNOWN for accessories never connected or already cleaned up.
         */
        public GattStatus getGattStatus(Accessory bleAccessory) {
            GattStatus status = accessoryBleConnectedStateMap.get(bleAccessory.getAddress());

            if (status == null) {
                return GattStatus.UNKNOWN;
            }
            return status;
        }

        // This will track the possible values of the BLE connection state for an Accessory - it's
        // distinct from Accessory state but used for state management (i.e. know whether to clean
        // up now or wait for the session listener in future).
        enum GattStatus {
            UNKNOWN,
            CONNECTED,
            PREVIOUSLY_CONNECTED,
        }
    }
}
