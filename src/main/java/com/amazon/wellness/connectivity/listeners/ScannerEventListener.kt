/*
 * Turns scanner callbacks into events sent through an EventEmitter, logging accessories only under
 * a redacted name. The scan lifecycle callbacks (started, completed, cancelled, failed) each emit
 * a ScannerEventContext with no accessory. A nearby BLE sighting must pass two checks in order
 * before an ACCESSORY_FOUND event carrying the accessory's id is emitted: its USB ID must be in
 * supportedUsbIds, and its scan record must report OOBE mode. Found or lost connected accessories
 * are only logged, and data beacons are dropped. Every payload is built by the private context
 * helper, so each one carries SCANNER_EVENT_TYPE as its type.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessoryDataBeaconRecord
import com.amazon.alexa.accessory.AccessoryInquiryRecord
import com.amazon.alexa.accessory.AccessoryScanRecord
import com.amazon.alexa.accessory.AccessoryScannerListener
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.configuration.UsbId
import com.amazon.wellness.connectivity.reactNative.AccessoryId
import com.amazon.wellness.connectivity.reactNative.toAccessoryId
import com.amazon.wellness.connectivity.reactNative.EventEmitter
import com.amazon.wellness.connectivity.utility.accessoryRedactedName

private const val LOG_TAG = "ConnectivityListener"

/**
 * Default payloadType of every ScannerEventContext, so each scanner payload is tagged with this
 * string.
 */
const val SCANNER_EVENT_TYPE = "ScannerEvent"

class ScannerEventListener(
    private val eventEmitter: EventEmitter,
    private val supportedUsbIds: Set<UsbId>,
    private val logger: Logger
) : AccessoryScannerListener {

    override fun onAccessoryScanStarted() {
        logger.info(LOG_TAG, "Accessory scanner started")
        eventEmitter.emit(context(ScannerEvent.STARTED))
    }

    fun onAccessoryScanCompleted() {
        logger.info(LOG_TAG, "Accessory scanner completed")
        eventEmitter.emit(context(ScannerEvent.COMPLETED))
    }

    override fun onAccessoryScanCancelled() {
        logger.info(LOG_TAG, "Accessory scanner cancelled")
        eventEmitter.emit(context(ScannerEvent.CANCELLED))
    }

    /**
     * The error code reaches only the log; the emitted FAILED event carries no code, so receivers
     * see every failure alike.
     */
    override fun onAccessoryScanFailed(errorCode: Int) {
        logger.error(LOG_TAG, "Accessory scanner failed with error code $errorCode")
        eventEmitter.emit(context(ScannerEvent.FAILED))
    }

    /**
     * Found and lost callbacks for connected accessories log but emit no event.
     */
    override fun onConnectedAccessoryLost(accessory: Accessory?, accessoryInquiryRecord: AccessoryInquiryRecord?) {
        // The name is read, but only the redacted form is logged
        accessory?.name
        logger.info(LOG_TAG, "Accessory scanner lost connected accessory ${accessoryRedactedName()}")
    }

    override fun onConnectedAccessoryFound(accessory: Accessory?, accessoryInquiryRecord: AccessoryInquiryRecord?) {
        // The name is read, but only the redacted form is logged
        accessory?.name
        logger.info(LOG_TAG, "Accessory scanner found connected accessory ${accessoryRedactedName()}")
    }

    override fun onBleDataBeaconFoundNearby(accessory: Accessory?, record: AccessoryDataBeaconRecord?, rssi: Int) {
        // Do nothing
    }

    override fun onBleAccessoryFoundNearby(
        accessory: Accessory?,
        accessoryScanRecord: AccessoryScanRecord?,
        rssi: Int
    ) {
        // The name is read, but only the redacted form is logged
        accessory?.name
        // A missing scan record gives inOobeMode false and ids 0, so such an accessory is always
        // dropped, at the latest by the OOBE check.
        val inOobeMode = accessoryScanRecord?.isInOOBEMode ?: false
        val vendorId = accessoryScanRecord?.vendorId ?: 0
        val productId = accessoryScanRecord?.productId ?: 0

        // Logged before filtering, so every sighting is logged, even one that is then ignored.
        logger.info(LOG_TAG, "Accessory scanner found ${accessoryRedactedName()} with RSSI $rssi")

        // Only accessories with a supported USB ID are reported
        if (UsbId(vendorId.toShort(), productId.toShort()) !in supportedUsbIds) {
            // The ids are narrowed with toShort before the lookup, which keeps only the low 16
            // bits, so 65535 would be compared as -1; the message shows the unnarrowed numbers.
            logger.info(
                LOG_TAG, "Unrecognized ID $vendorId:$productId, ignoring accessory ${accessoryRedactedName()}"
            )
            return
        }

        // Only accessories in OOBE mode are reported
        if (!inOobeMode) {
            logger.info(LOG_TAG, "Not in OOBE mode, ignoring accessory ${accessoryRedactedName()}")
            return
        }

        // This is the only place an accessory id goes out, and it is reached only after both
        // checks pass.
        eventEmitter.emit(context(ScannerEvent.ACCESSORY_FOUND, accessory))
    }

    /**
     * Accessory defaults to null, so the lifecycle events go out with accessory = null;
     * toAccessoryId runs only when one is given.
     */
    private fun context(event: ScannerEvent, accessory: Accessory? = null): ScannerEventContext {
        return ScannerEventContext(
            payloadValue = event.payloadValue,
            accessory = accessory?.toAccessoryId()
        )
    }

    /**
     * Payload passed to EventEmitter.emit; accessory is null for every event except
     * ACCESSORY_FOUND.
     */
    data class ScannerEventContext(
        val payloadType: String = SCANNER_EVENT_TYPE,
        val payloadValue: String,
        val accessory: AccessoryId? = null
    )

    /**
     * payloadValue is the exact string receivers get, so changing it changes the emitted payloads.
     */
    enum class ScannerEvent(val payloadValue: String) {
        STARTED("Started"),
        COMPLETED("Completed"),
        CANCELLED("Cancelled"),
        FAILED("Failed"),
        ACCESSORY_FOUND("AccessoryFound")
    }
}
