/*
 * Turns accessory session lifecycle callbacks into counter metrics, one per event, all named by
 * the constants above. Each callback passes the accessory address to one shared helper. The helper
 * looks up the device group on the injected scheduler and records the counter under the group's
 * smallest device type, or under a fallback dimension when there is no type or the lookup fails.
 * Session failures also record a second, finer counter whose name the companion derives from the
 * error's class, message or cause.
 */
package com.amazon.wellness.connectivity.metrics

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteException

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.alexa.accessory.AccessoryTransport
import com.amazon.alexa.accessory.metrics.AccessoryMetricsService
import com.amazon.alexa.accessory.repositories.device.v2.DeviceSupplierV2
import com.amazon.alexa.accessory.transport.codecs.V3.V3TransactionDataDecryptor
import com.amazon.alexa.accessory.transport.codecs.V3.V3TransportCodec
import com.amazon.wellness.platform.logging.AxleLog
import com.google.protobuf.InvalidProtocolBufferException

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.IOException
import java.util.concurrent.ExecutionException

import kotlin.text.Regex

const val SESSION_CREATED_METRIC: String = "AccessorySessionCreated"
const val SESSION_CONNECTED_METRIC: String = "AccessorySessionConnected"
const val SESSION_DISCONNECTED_METRIC: String = "AccessorySessionDisconnected"
const val SESSION_FAILED_METRIC: String = "AccessorySessionFailed"
const val SESSION_RELEASED_METRIC: String = "AccessorySessionReleased"
const val SESSION_TRANSPORT_CHANGED_METRIC: String = "AccessorySessionTransportChanged"
private const val LOG_TAG = "ConnectivityListener"

/**
 * Accessory session listener that records specified connectivity metrics
 * @param metricsRecorder the accessory metrics recorder that will record the metrics
 * @param deviceSupplier the device supplier taken from amazon common
 * @param scheduler the scheduler to do device supply on
 */
class AccessorySessionMetricsListener(
    private val metricsRecorder: AccessoryMetricsService,
    private val deviceSupplier: DeviceSupplierV2,
    private val scheduler: Scheduler = Schedulers.io()
) : AccessorySessionListener() {
    override fun onAccessorySessionCreated(accessory: Accessory) {
        recordAccessorySessionMetric(accessory.address, SESSION_CREATED_METRIC)
    }

    override fun onAccessorySessionConnected(accessory: Accessory) {
        recordAccessorySessionMetric(accessory.address, SESSION_CONNECTED_METRIC)
    }

    override fun onAccessorySessionDisconnected(accessory: Accessory) {
        recordAccessorySessionMetric(accessory.address, SESSION_DISCONNECTED_METRIC)
    }

    override fun onAccessorySessionFailed(accessory: Accessory, error: Throwable) {
        recordAccessorySessionMetric(accessory.address, SESSION_FAILED_METRIC)
        // A failure records two counters: the generic one and, when the error is recognised, a
        // qualified one such as "AccessorySessionFailed.PeerReset". Unrecognised errors yield null
        // and record only the generic counter.
        getErrorMetricName(error)?.let {
            recordAccessorySessionMetric(accessory.address, it)
        }
    }

    override fun onAccessorySessionReleased(accessory: Accessory) {
        recordAccessorySessionMetric(accessory.address, SESSION_RELEASED_METRIC)
    }

    override fun onAccessorySessionTransportChanged(
        oldAccessory: Accessory,
        oldTransport: AccessoryTransport.Type,
        newAccessory: Accessory,
        newTransport: AccessoryTransport.Type
    ) {
        // The metric is attributed to the new accessory's address, and the old accessory and both
        // transport types are not used.
        recordAccessorySessionMetric(newAccessory.address, SESSION_TRANSPORT_CHANGED_METRIC)
    }

    /**
     * The subscription's Disposable is not kept, so each lookup runs to completion or error on its
     * own with no way to cancel it.
     */
    @SuppressLint("CheckResult")
    private fun recordAccessorySessionMetric(sessionAddress: String, message: String) {
        deviceSupplier
            .getDeviceGroup(sessionAddress)
            .subscribeOn(scheduler)
            .subscribe({ group ->
                val type = group.devices.map { it.type }.min()
                if (type != null) {
                    metricsRecorder.recordCounter(message, type, 1.0, emptyMap())
                } else {
                    AxleLog.debug(LOG_TAG, "Device not found in supplier for address $sessionAddress")
                    metricsRecorder.recordCounter(message, "DeviceNotFound", 1.0, emptyMap())
                }
            }) {
                AxleLog.debug(LOG_TAG, "Can't get device from supplier for address $sessionAddress")
                metricsRecorder.recordCounter(message, "GetDeviceFailed", 1.0, emptyMap())
            }
    }

    companion object {
        /**
         * Branches are tried in order and the first match wins. InvalidProtocolBufferException is
         * an IOException subclass, so placing it above the IOException branch keeps it as
         * "ProtobufFormatFailure" and out of the message-based checks.
         */
        fun getErrorMetricName(error: Throwable): String? = when {
            error is V3TransactionDataDecryptor.AuthenticationException -> "AuthenticityFailure"
            error is V3TransactionDataDecryptor.DecryptionException -> "DecryptionFailure"
            error is V3TransactionDataDecryptor.EncryptedPayloadParsingException -> "EncryptedPayloadFailure"
            error is IllegalStateException -> "IllegalState"
            error is InvalidProtocolBufferException -> "ProtobufFormatFailure"
            error is V3TransportCodec.TransactionLengthMismatchException -> "TransactionLengthFailure"
            error is IOException -> getMetricNameFor(error)
            error is ExecutionException -> getMetricNameFor(error)
            else -> null
        }?.let {
            "$SESSION_FAILED_METRIC.$it"
        }

        /**
         * The first three checks compare the whole message exactly. A null message matches none of
         * the branches and gives null.
         */
        private fun getMetricNameFor(error: IOException): String? = when {
            error.message == "bt socket closed, read return: -1" ||
                error.message == "read failed, socket might closed or timeout, read ret: -1" ->
                "SocketFailure"
            error.message == "Connection reset by peer" -> "PeerReset"
            error.message == "Broken pipe" -> "BrokenPipe"
            // The pattern must match the whole message, and the trailing ".*" allows any suffix.
            // For example, "BluetoothAdapter is unavailable: off" maps to "BluetoothNotAvailable".
            Regex("BluetoothAdapter is unavailable.*").contains(error.message) -> "BluetoothNotAvailable"
            Regex("Failed to bond with a device.*").contains(error.message) -> "BondFailed"
            else -> null
        }

        /**
         * Only the wrapped cause is inspected, so an ExecutionException with any other cause, or
         * no cause, gives null.
         */
        private fun getMetricNameFor(error: ExecutionException): String? = when (error.cause) {
            is SQLiteException -> "DatabaseFailure"
            is NullPointerException -> "NullPointer"
            else -> null
        }

        /**
         * Returns true only for a full match (matches, not find). A null text is always false,
         * which keeps null messages out of the regex branches.
         */
        fun Regex.contains(text: String?): Boolean = text?.let { matches(it) } ?: false
    }
}
