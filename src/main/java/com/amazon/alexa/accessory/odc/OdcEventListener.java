package com.amazon.alexa.accessory.odc;

import java.util.UUID;

/**
 * Interface used to surface state related to the BT Accessory Out-of-band Connection (ODC)
 * feature.
 *
 * NOTE: instances of this interface are expected to maintain weak references back into the core
 * lifecycle (i.e. never block or take too long to process, never leak resources).
 */
public interface OdcEventListener {

    /**
     * Emitted at the start of a single scan request per feature session.
     *
     * @param sessionId The ID associated with the listener that this event is called to run
     */
    default void onScanStarted(UUID sessionId) {
        /* no-op */
    }

    /**
     * Emitted if the started ODC scan is canceled.
     *
     * @param sessionId The ID associated with the listener that this event is called to run
     */
    default void onScanCancelled(UUID sessionId) {
        /* no-op */
    }

    /**
     * Emitted if the started ODC scan fails
     *
     * @param sessionId The ID associated with the listener that this event is called to run
     * @param scanError Reason for scan failure
     */
    default void onScanFailed(UUID sessionId, int scanError) {
        /* no-op */
    }

    /**
     * Emitted at the end of every single complete scan request that the ODC feature processes.
     *
     * @param sessionId The ID associated with the listener that this event is called to run
     */
    default void onScanCompleted(UUID sessionId) {
        /* no-op */
    }

    /**
     * Called when an attempt to initiate ODC is suppressed
     *
     * @param sessionId               The ID associated with the listener that this event is called to run
     * @param suppressionCategory Reason for the event that blocked the transport connection or rendered it unnecessary
     */
    default void onAttemptSuppressed(UUID sessionId,
                                     AttemptSuppressedReason suppressionCategory) {
        /* no-op */
    }

    /**
     * Called when the ODC connection attempt has been initiated and all transport-level
     * sanity checks have been completed.
     *
     * @param sessionId The ID associated with the listener that this event is called to run
     * @param accessory The accessory the attempt is being made to
     */
    default void onConnectionAttempted(UUID sessionId, OdcDevice accessory) {
        /* no-op */
    }

    /**
     * Invoked when  the GATT connection has been established, i.e. we are able to make calls on
     * {@link android.bluetooth.BluetoothGatt}
     *
     * @param sessionId The ID associated with the listener that this event is called to run
     * @param accessory The accessory which got transport connected
     */
    default void onTransportConnected(UUID sessionId, OdcDevice accessory) {
        /* no-op */
    }

    /**
     * Invoked on transport disconnection
     * @param sessionId The ID associated with the listener that this event is called to run
     * @param accessory The accessory which got transport disconnected
     */
    default void onTransportDisconnected(UUID sessionId, OdcDevice accessory) {
        /* no-op */
    }

    /**
     * Invoked when ODC connection succeeds
     *
     * @param sessionId The ID associated with the listener that this event is called to run
     * @param accessory The accessory which got connected successfully
     */
    default void onConnectionAttemptSucceeded(UUID sessionId, OdcDevice accessory) {
        /* no-op */
    }

    /**
     * Invoked when ODC connection attempt fails
     *
     * @param sessionId The ID associated with the listener that this event is called to run
     * @param accessory The accessory to which we were unable to connect
     */
    default void onConnectionAttemptFailed(UUID sessionId, OdcDevice accessory) {
        /* no-op */
    }

    /**
     * Invoked when the device reconnected by other means, making the ODC connection unnecessary
     *
     * @param sessionId The ID associated with the listener that this event is called to run
     */
    default void onOdcConnectionRenderedUnnecessary(UUID sessionId) {
        /* no-op */
    }

    /**
     * Specifies the reason for a suppressed ODC connection attempt
     */
    enum AttemptSuppressedReason {
        /**
         * Each constant carries a stable string form returned by getReason.
         */
        CONNECTION_ATTEMPT_EXISTS_FOR_MATCHING_BTC_ACCESSORY("ConnectionAttemptExistsForMatchingBtcAccessory"),
        BLE_SESSION_EXISTS("BleSessionExists"),
        BTC_SESSION_EXISTS("BtcSessionExists");

        private final String reason;

        /**
         * The string is fixed per constant and never null.
         */
        AttemptSuppressedReason(String reason) {
            this.reason = reason;
        }

        /**
         * @return reason for suppressed ODC attempt
         */
        public String getReason() {
            // Returns the camel-case name given to the constant, not name().
            return reason;
        }
    }
}
