/*
 * Keeps the type and firmware version of the latest reported accessory and adds them to outgoing
 * feature gating requests. onNext looks up a session on the UI dispatcher, fetches firmware
 * information and writes DeviceDetails through the persistor; transform reads that record back
 * into the Devices array. Login start, logout and a Remove event for a listed device type clear
 * the record. Storage, transform and the Remove-event cleanup all go through doLinearly, so they
 * run one at a time in the order they were queued. Each storage attempt and each transform records
 * one metric event.
 */
package com.amazon.wellness.deviceinfo

import android.content.Context
import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.protocol.Device
import com.amazon.alexa.accessory.protocol.Firmware
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.listeners.DeviceInformationEventListener
import com.amazon.wellness.connectivity.providers.ConnectivityFirmwareInformationProvider
import com.amazon.wellness.connectivity.providers.ConnectivitySessionProvider
import com.amazon.wellness.connectivity.providers.FirmwareInformationProvider
import com.amazon.wellness.connectivity.providers.SessionProvider
import com.amazon.wellness.platform.coroutines.launchInstrumented
import com.amazon.wellness.platform.featuregating.FeatureRequestTransformer
import com.amazon.wellness.platform.lifecycle.LifecycleHandler
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.util.copyWithAddedProperty
import com.amazon.wellness.schemas.DeviceChangeEvent
import com.amazon.wellness.schemas.DeviceChangeEventConverter
import com.amazon.wellness.schemas.DeviceChangeEventName
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.util.NoSuchElementException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.withContext

const val SHARED_PREFS_KEY_DEVICE_TYPE = "device-type"
const val SHARED_PREFS_KEY_FIRMWARE_VERSION = "firmware-version"
private const val DEVICE_DETAIL_STORE = "DeviceDetailsStore"
private const val DEVICES_KEY = "Devices"
private const val TAG  = "DeviceFeatureRqstTxfrmr"

/**
 * Stores device type and firmware version of the most recently connected device and
 * adds them to the "Devices" field of feature gating requests.
 */
class DeviceFeatureRequestTransformer(
    context: Context,
    coroutineScope: CoroutineScope,
    accessories: () -> Accessories = { ConnectivityShared.accessories },
    messageBus: MessageBus = MessageBus(),
    private val sessionProviderProvider: () -> SessionProvider =
        {
            ConnectivitySessionProvider(accessories())
        },
    internal val persistor: DeviceDetailsPersistor =
        SharedPrefsBackedDeviceDetailsPersistor(context),
    private val firmwareInformationProvider: FirmwareInformationProvider =
        ConnectivityFirmwareInformationProvider(),
    internal val objectMapper: ObjectMapper = jacksonObjectMapper(),
    private val metrics: ServiceMetrics =
        createServiceMetrics(context, "DeviceFeatureRequestTransformer", MetricOptions(false)),
    private val uiThreadDispatcher: CoroutineDispatcher = Dispatchers.Main
) : DeviceInformationEventListener, FeatureRequestTransformer, LifecycleHandler {
    companion object {
        private const val TAG = "DeviceFeatureRqstTxfrmr"

        /**
         * Device types whose Remove event clears the stored details; a Remove for any other type
         * is ignored.
         */
        private val CONNECTED_DEVICE_TYPES =
            setOf(
                "A2YE7SXTS3AREZ",
                "A2RX2H8K97GK6Z"
            )
    }

    // The session provider is created on the first storage attempt rather than at construction, so
    // the accessories supplier is not called before then.
    private val sessionProvider by lazy { sessionProviderProvider() }

    // A channel of actions to handle, processed in series
    internal val singleThreadedActor: SendChannel<suspend () -> Unit>

    init {
        val deviceChangeChannel = messageBus.getChannel(DeviceChangeEventConverter())
        coroutineScope.async {
            // Running the event loop in the given scope cancels it when that scope is canceled.
            deviceChangeChannel.receive(::onDeviceChangeEventReceived)
        }

        // The actor runs in GlobalScope, so it keeps running when coroutineScope is canceled and
        // ends only if its channel is closed.
        @Suppress("EXPERIMENTAL_API_USAGE")
        singleThreadedActor =
            GlobalScope.actor {
                for (task in channel) {
                    task()
                }
            }
    }

    // Queues work on the actor and suspends until it has run, then returns its value or rethrows
    // its Exception in this caller's coroutine, so callers in different coroutines never overlap.
    private suspend fun <T> doLinearly(work: suspend () -> T): T {
        val completer = CompletableDeferred<T>()

        // The task catches its own exceptions and hands them to completer, so a failing task does
        // not end the actor loop.
        singleThreadedActor.send {
            try {
                completer.complete(work())
            } catch (e: Exception) {
                completer.completeExceptionally(e)
            }
        }

        return completer.await()
    }

    // The listener entry point launches storage in GlobalScope; the overload below accepts any
    // scope.
    override fun onNext(deviceInformationSet: Set<Device.DeviceInformation>) {
        onNext(deviceInformationSet, GlobalScope)
    }

    internal fun onNext(
        deviceInformationSet: Set<Device.DeviceInformation>,
        scope: CoroutineScope
    ) {
        // Only the first entry of the set is stored, and an empty set does nothing; the caller
        // returns at once while storage and its metric run in the launched coroutine.
        deviceInformationSet.firstOrNull()?.let {
            @Suppress("EXPERIMENTAL_API_USAGE")
            scope.launchInstrumented("DeviceFeatureRequestTransformer.onNext") {
                val outcome = doLinearly { attemptDeviceDetailsStorage(it) }
                emitMetricsFor(outcome)
            }
        }
    }

    internal suspend fun attemptDeviceDetailsStorage(
        deviceInformation: Device.DeviceInformation
    ): DeviceInfoOutcome {
        // Only the session lookup runs on the UI dispatcher (Main by default); execution then
        // returns to the actor's context.
        val session =
            withContext(uiThreadDispatcher) { sessionProvider.getSession(deviceInformation) }
        // A null session ends the attempt with FAILED_NO_SESSION and leaves the previously stored
        // record untouched.
        if (session == null) {
            AxleLog.error(TAG, "Device info accessed after session complete; could not store details.")
            return DeviceInfoOutcome.FAILED_NO_SESSION
        }
        var firmwareInformation: Firmware.FirmwareInformation? = null
        // Only a timeout or a missing element becomes an outcome; any other exception propagates
        // through doLinearly into the launched coroutine, and no metric is emitted.
        try {
            firmwareInformation = firmwareInformationProvider.getFirmwareInformation(session)
        } catch (e: TimeoutException) {
            AxleLog.error(TAG, "Timed out fetching firmware information for device details.")
            return DeviceInfoOutcome.FAILED_FIRMWARE_INFO_TIMEOUT
        } catch (e: NoSuchElementException) {
            AxleLog.error(TAG, "Exception: $e")
            return DeviceInfoOutcome.FAILED_FIRMWARE_INFO_NO_SUCH_ELEMENT
        }
        val deviceType = deviceInformation.deviceType
        val firmwareVersion = firmwareInformation!!.versionName
        // Every stored record gets the fixed source text DeviceDetailsStore.
        persistor.storeDeviceDetails(DeviceDetails(deviceType, firmwareVersion, "DeviceDetailsStore"))
        AxleLog.debug(TAG, "Successfully stored device details.")
        return DeviceInfoOutcome.SUCCESS
    }

    // Login start and logout call this directly, outside the actor queue; a Remove event calls it
    // through doLinearly.
    internal suspend fun cleanUpDeviceDetailsStorage() {
        persistor.clear()
        AxleLog.info(TAG, "Removed device type and firmware version from FGS storage.")
    }

    /**
     * Adds the last known device details to the request's "Devices" array, keeping any
     * entries that are already in the request.
     */
    override suspend fun transform(startingNode: JsonNode): JsonNode {
        // Reading and merging run on the actor, so they cannot interleave with a queued store or
        // clear; the metric is emitted after the queued work completes.
        val (transformed, outcome) = doLinearly {
            // Properties can only be added to an object node, so any other input is returned
            // unchanged and counted as FAILED_UNEXPECTED_SHAPE.
            if (startingNode !is ObjectNode) {
                AxleLog.error(TAG, "Unexpected FGS input shape: $startingNode")
                return@doLinearly Pair(startingNode, TransformOutcome.FAILED_UNEXPECTED_SHAPE)
            }

            val deviceDetails = persistor.getLastKnownDeviceDetails()
            if (deviceDetails != null) {
                // Converting a one-element list gives an array holding a single object with the
                // DeviceDetails JSON keys.
                val transformedNode =
                    objectMapper.valueToTree<ArrayNode>(listOf(deviceDetails))
                val existingDevices = getExistingDevicesInRequest(startingNode)
                AxleLog.info(
                    TAG,
                    "Found ${existingDevices.size()} Devices in other transformers, merging them with " +
                        "${transformedNode.size()} from FGS storage devices"
                )
                // Stored details come first, then the request's own entries: with one existing
                // device the Devices array becomes [stored, existing], size 2, and duplicates are
                // kept.
                transformedNode.addAll(existingDevices)
                val nodeWithAddedDevice =
                    startingNode.copyWithAddedProperty("Devices", transformedNode)

                AxleLog.info(
                    TAG,
                    "FGS call includes dtid ${deviceDetails.deviceType} and fw version ${deviceDetails.firmwareVersion}."
                )
                Pair(nodeWithAddedDevice, TransformOutcome.SUCCESS)
            } else {
                AxleLog.error(TAG, "No last known device details -- attaching nothing.")
                Pair(startingNode, TransformOutcome.NO_DEVICE_DETAILS)
            }
        }

        emitMetricsFor(outcome)
        return transformed
    }

    // Returns the request's own Devices array when there is one; a missing key or a non-array
    // value gives a new empty array, so the merge then adds only the stored entry.
    internal fun getExistingDevicesInRequest(startingNode: JsonNode): ArrayNode {
        return if (startingNode.has("Devices") && startingNode["Devices"].isArray) {
            @Suppress("UNCHECKED_CAST")
            (startingNode["Devices"] as ArrayNode)
        } else {
            objectMapper.createArrayNode()
        }
    }

    // After clearing, requests carry no device until onNext stores one again.
    override suspend fun onLoginStart(context: Context) {
        cleanUpDeviceDetailsStorage()
    }

    override suspend fun onLogout(context: Context) {
        cleanUpDeviceDetailsStorage()
    }

    override fun onError(error: Throwable) {}

    // Records one RecordDeviceInformation event with a counter for every DeviceInfoOutcome, 1 for
    // the given outcome and 0 for the rest. For SUCCESS, SuccessRate is 1 and the three failure
    // counters are 0. The finally block records the event even if adding a counter throws.
    private fun emitMetricsFor(outcome: DeviceInfoOutcome) {
        val metricRecorder = metrics.metrics
        val metricEvent = metricRecorder.createMetricEvent(metrics.serviceName, "RecordDeviceInformation")

        try {
            DeviceInfoOutcome.values().forEach {
                metricEvent.addCounter(it.metricName, if (it == outcome) 1.0 else 0.0)
            }
        } finally {
            metricRecorder.recordMetric(metricEvent, null)
        }
    }

    // Uses the same one-hot scheme under TransformFeatureGatingRequest, plus a SuccessRate counter
    // taken from isSuccess.
    private fun emitMetricsFor(outcome: TransformOutcome) {
        val metricRecorder = metrics.metrics
        val metricEvent =
            metricRecorder.createMetricEvent(metrics.serviceName, "TransformFeatureGatingRequest")

        try {
            TransformOutcome.values().forEach {
                metricEvent.addCounter(it.metricName, if (it == outcome) 1.0 else 0.0)
            }
            metricEvent.addCounter("SuccessRate", if (outcome.isSuccess) 1.0 else 0.0)
        } finally {
            metricRecorder.recordMetric(metricEvent, null)
        }
    }

    // Only a Remove of a listed connected device type triggers a clear; every other event is
    // ignored.
    internal suspend fun onDeviceChangeEventReceived(event: DeviceChangeEvent) {
        if (event.name == DeviceChangeEventName.Remove && CONNECTED_DEVICE_TYPES.contains(event.deviceType)) {
            AxleLog.debug(TAG, "Devices event 'Remove' message received with connected device.")
            // Runs through the same queue as onNext so removal stays ordered with storage
            doLinearly {
                AxleLog.info(TAG, "Cleaning-up FGS connected device store on device removed.")
                cleanUpDeviceDetailsStorage()
            }
        }
    }

    // SUCCESS reports under the counter name SuccessRate; each failure has its own Failed-prefixed
    // counter.
    internal enum class DeviceInfoOutcome(val metricName: String) {
        FAILED_NO_SESSION("Failed.NoSession"),
        FAILED_FIRMWARE_INFO_TIMEOUT("Failed.FirmwareInfoTimeout"),
        FAILED_FIRMWARE_INFO_NO_SUCH_ELEMENT("Failed.FirmwareInfoNoSuchElement"),
        SUCCESS("SuccessRate"),
    }

    // NO_DEVICE_DETAILS counts as a success, so a request sent with no stored device still adds 1
    // to SuccessRate.
    internal enum class TransformOutcome(val metricName: String, val isSuccess: Boolean) {
        NO_DEVICE_DETAILS("NothingToDo.NoStoredDeviceDetails", isSuccess = true),
        FAILED_UNEXPECTED_SHAPE("Failed.UnexpectedRequestShape", isSuccess = false),
        SUCCESS("SuccessfullyTransformed", isSuccess = true)
    }
}
