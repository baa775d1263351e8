package com.amazon.wellness.connectivity.downchannel

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.downchannel.domain.SupportedDomainsProvider
import com.amazon.wellness.connectivity.downchannel.storage.Destination
import com.amazon.wellness.connectivity.downchannel.storage.DownChannelDataStore
import com.amazon.wellness.connectivity.downchannel.storage.MemoryCachingDestinationDownChannelStore
import com.amazon.wellness.connectivity.fitnessData.DownChannelSubscription
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.fitnessData.ProtobufPayloadVersion
import com.amazon.wellness.connectivity.fitnessData.ProtobufQueryId
import com.amazon.wellness.connectivity.fitnessData.ProtobufQueryIdVersion
import com.amazon.wellness.connectivity.fitnessData.SubscriptionDataFormat
import com.amazon.wellness.connectivity.metrics.DownChannelMetricsOrchestrator
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.SessionProvider
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.metrics.Metrics
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * This file shares its log tag with other Bluetooth connectivity code.
 */
private const val LOG_TAG = "BluetoothConnectivity"

/**
 * Manages devices' down-channel handlers.
 *
 * Each of these handlers is responsible for processing the down-channel data of one specific device.
 * This manager is responsible for creating and destroying said instances.
 *
 * @property sessionProvider A [SessionProvider] used to get an [AccessorySession] to grapple with the data of each device, if available.
 * @property deviceInformationProvider A [DeviceInformationProvider] employed to get the device information including device type.
 * @property downChannelDataStore Storage system backing the down-channel store of each handler.
 * @property downChannelNotificationsChannel Down-channel events will be notified here with input denoting the [Accessory] that generated them.
 * @property authentication Passed to each created handler for authentication.
 * @property metrics Used to record metrics.
 * @property logger Used to log.
 * @property ingestionServiceFitnessDataHandler Each created handler is registered here with its fitness-data subscriptions.
 * @property downChannelDomainsSupplier The set of supported down-channel domains for the device type.
 * @property downChannelDeviceTypesSupplier The set of supported down-channel device types.
 * @property coroutineContext Context in which the coroutines reacting to session events are launched.
 */
public class DeviceDownChannelHandlerManager(
    private val sessionProvider: SessionProvider,
    private val deviceInformationProvider: DeviceInformationProvider,
    private val downChannelDataStore: DownChannelDataStore,
    private val downChannelNotificationsChannel: SendChannel<Accessory>,
    private val authentication: Authentication,
    private val metrics: Metrics,
    private val logger: Logger,
    private val ingestionServiceFitnessDataHandler: HttpIngestionServiceFitnessDataHandler,
    private val downChannelOrchestrator: DownChannelMetricsOrchestrator<FitnessSyncStage>,
    private val downChannelDomainsSupplier: SupportedDomainsProvider = DefaultSupportedDomainsProvider,
    private val downChannelDeviceTypesSupplier: DownChannelDeviceTypesSupplier = DefaultDownChannelDeviceTypesSupplier,
    private val coroutineContext: CoroutineContext = Dispatchers.Default
) : AccessorySessionListener() {
    /**
     * Every message from this manager goes through this scoped logger under the
     * BluetoothConnectivity tag.
     */
    private val localLogger: PlainLogger = ScopedLogger(logger, "BluetoothConnectivity", "")

    /**
     * A concurrent map, because registrations and removals run in separate coroutines on
     * coroutineContext, which defaults to a multi-threaded dispatcher.
     */
    private val registry: ConcurrentMap<Accessory, DeviceDownChannelHandler> = ConcurrentHashMap()

    /**
     * Handler creations still in progress, so that a session-ending event can wait for them.
     */
    private val pendingCreations: ConcurrentMap<Accessory, Job> = ConcurrentHashMap()

    /**
     * Returns the [DeviceDownChannelHandler] associated with an accessory, if registered.
     *
     * @param accessory The accessory for which the handler is needed.
     * @return The associated [DeviceDownChannelHandler], if registered, or null if it isn't.
     */
    public suspend fun getRegistered(accessory: Accessory): DeviceDownChannelHandler? =
        registry[accessory]

    /**
     * Creates and registers a device-specific handler for [accessory], to process the down-channel
     * data from that accessory's device.
     *
     * @param accessory The [Accessory] whose down-channel data will be processed by the handler.
     */
    internal suspend fun createAndRegisterHandler(accessory: Accessory) {
        val getSessionMetrics = metrics.createMetricEvent(
            "DeviceDownChannelHandlerManager",
            "CreateAndRegister"
        )
        return try {
            // A null session ends the attempt with no handler registered; the outer finally still
            // records the event with SuccessRate 0.
            val session = sessionProvider.getSession(accessory)
            if (session == null) {
                localLogger.error("Unable to create and register a down-channel handler for ${accessory.name} (no session)")
                getSessionMetrics.addCounter("GetSession.SuccessRate", 0.0)
                getSessionMetrics.addCounter("SuccessRate", 0.0)
                return
            }
            getSessionMetrics.addCounter("GetSession.SuccessRate", 1.0)

            // Cleared on any failure so the finally block records the right success rate.
            var deviceInformationSuccess = true
            val deviceInformation = try {
                // The return inside run leaves createAndRegisterHandler itself, not just this
                // expression, so both the inner and the outer finally blocks still run.
                deviceInformationProvider.getDeviceInformation(session) ?: run {
                    localLogger.error("Unable to create and register a down-channel handler for ${accessory.name} (device type unavailable)")
                    getSessionMetrics.addCounter("SuccessRate", 0.0)
                    deviceInformationSuccess = false
                    return
                }
            } catch (ex: Exception) {
                localLogger.error("Unable to create and register a down-channel handler for ${accessory.name} because of an error fetching device information", ex)
                // The counter name carries the exception's simple class name, e.g.
                // GetDeviceInformation.Error.IOException; anonymous classes have no simple name
                // and fall back to Unknown.
                getSessionMetrics.addCounter(
                    "GetDeviceInformation.Error.${ex::class.simpleName ?: "Unknown"}",
                    1.0
                )
                getSessionMetrics.addCounter("SuccessRate", 0.0)
                deviceInformationSuccess = false
                return
            } finally {
                // Runs on every exit from the inner try, including the early returns, so
                // GetDeviceInformation.SuccessRate is always recorded once: 1.0 only when device
                // information came back non-null.
                getSessionMetrics.addCounter(
                    "GetDeviceInformation.SuccessRate",
                    if (deviceInformationSuccess) 1.0 else 0.0
                )
            }
            val deviceType = deviceInformation.deviceType

            val supportedDeviceTypes = downChannelDeviceTypesSupplier.getSupportedDeviceTypes()
            // Unsupported device types are skipped rather than treated as an error, but they still
            // count as a failed attempt in SuccessRate.
            if (!supportedDeviceTypes.contains(deviceType)) {
                localLogger.debug("Skipping down-channel handler creation for ${accessory.name} since its device type $deviceType is not on the list of supported down-channel devices: $supportedDeviceTypes")
                getSessionMetrics.addCounter("DeviceTypeDownChannelSupported.SuccessRate", 0.0)
                getSessionMetrics.addCounter("SuccessRate", 0.0)
                return
            }
            getSessionMetrics.addCounter("DeviceTypeDownChannelSupported.SuccessRate", 1.0)

            // The store is keyed by device type, not by accessory, so two accessories of the same
            // type share one destination in the backing data store.
            val destination = Destination.ConnectedDevice(deviceType)
            val destinationDownChannelStore =
                MemoryCachingDestinationDownChannelStore(destination, downChannelDataStore, metrics = metrics)
            val newHandler = DeviceDownChannelHandler(
                deviceType = deviceType,
                accessory = accessory,
                session = session,
                dataStore = destinationDownChannelStore,
                notificationChannel = downChannelNotificationsChannel,
                authentication = authentication,
                supportedDomainsProvider = downChannelDomainsSupplier,
                metricsFactory = metrics,
                logger = logger,
                downChannelMetricsOrchestrator = downChannelOrchestrator,
            )

            // The handler is put in the registry before the ingestion registration, so
            // getRegistered can return it while register is still running, and an exception from
            // register leaves it registered here anyway.
            registry[accessory] = newHandler
            // Registration is keyed by device type, matching deregisterHandler, which passes the
            // removed handler's deviceType to deregister.
            ingestionServiceFitnessDataHandler.register(
                deviceType,
                newHandler,
                destinationDownChannelStore,
                listOf(
                    DownChannelSubscription.ProtobufSubscription(
                        subscriptionId = deviceType,
                        dataFormat = SubscriptionDataFormat.Rcd,
                        queryId = ProtobufQueryId.All,
                        queryIdVersion = ProtobufQueryIdVersion.Auto,
                        dataFormatVersion = ProtobufPayloadVersion.Auto,
                    )
                )
            )
            localLogger.debug("Down-channel handler created and registered for ${accessory.name} with device-type  $deviceType")
            getSessionMetrics.addCounter("SuccessRate", 1.0)
        } finally {
            // Runs on every path, including early returns and thrown exceptions, so each call
            // records exactly one CreateAndRegister event.
            metrics.recordMetric(getSessionMetrics, null)
        }
    }

    /**
     * Deregisters and destroys the device-specific handler for [accessory].
     *
     * @param accessory The accessory whose associated handler, if any, will be removed.
     * @return [Unit] if a handler was found and closed, or null if there wasn't one.
     */
    private fun deregisterHandler(accessory: Accessory): Unit? {
        val localMetricEvent = metrics.createMetricEvent("DeviceDownChannelHandlerManager", "Deregister")
        return try {
            // remove is atomic on the concurrent map, so when several session events race for one
            // accessory only one caller gets the handler and closes it.
            val handlerRemoved = registry.remove(accessory)
            // The ingestion deregistration and the count happen only when a handler was removed
            // and its deviceType is non-null.
            handlerRemoved?.deviceType?.let {
                ingestionServiceFitnessDataHandler.deregister(it)
                localMetricEvent.addCounter("HandlerRemoved.Count", 1.0)
            }

            // Closing comes after the ingestion deregistration; the returned value is null when no
            // handler was registered.
            handlerRemoved?.close()
        } finally {
            metrics.recordMetric(metricEvent = localMetricEvent, eventPivots = null)
        }
    }

    /**
     * Creates and registers a device-specific handler for an [Accessory] whose session just got established.
     *
     * @param accessory The accessory whose down-channel data will be handled.
     */
    override fun onAccessorySessionConnected(accessory: Accessory) {
        localLogger.info("Session connected for ${accessory.name}, creating down-channel handler")
        // Handler creation suspends, so it is launched instead of blocking the listener callback;
        // the launch does not wait, so the job is kept until it ends and a later session-ending
        // event cancels and awaits it before deregistering.
        val creation = GlobalScope.launch(coroutineContext, start = CoroutineStart.LAZY) {
            try {
                createAndRegisterHandler(accessory)
            } finally {
                pendingCreations.remove(accessory, this.coroutineContext[Job])
            }
        }
        pendingCreations[accessory] = creation
        creation.start()
    }

    /**
     * Finds and destroys the handler associated with the accessory whose session just failed.
     *
     * @param accessory The accessory for which the failed session was created.
     * @param exception The exception which caused the termination of the session.
     */
    override fun onAccessorySessionFailed(accessory: Accessory, exception: Throwable) {
        localLogger.info("Session failed for ${accessory.name}, deregistering down-channel handler")
        // Like the other session-ending callbacks, this only deregisters; the exception is logged
        // nowhere.
        val pending = pendingCreations.remove(accessory)
        GlobalScope.launch(coroutineContext) {
            pending?.cancelAndJoin()
            deregisterHandler(accessory)
        }
    }


    /**
     * Finds and destroys the handler associated with the accessory for which the session was just released.
     *
     * @param accessory The accessory for which the session got released.
     */
    override fun onAccessorySessionReleased(accessory: Accessory) {
        localLogger.info("Session released for ${accessory.name}, deregistering down-channel handler")
        val pending = pendingCreations.remove(accessory)
        GlobalScope.launch(coroutineContext) {
            pending?.cancelAndJoin()
            deregisterHandler(accessory)
        }
    }

    /**
     * Finds and destroys the handler associated with the accessory whose session just got disconnected.
     *
     * @param accessory The accessory whose session just got disconnected.
     */
    override fun onAccessorySessionDisconnected(accessory: Accessory) {
        localLogger.info("Session disconnected for ${accessory.name}, deregistering down-channel handler")
        val pending = pendingCreations.remove(accessory)
        GlobalScope.launch(coroutineContext) {
            pending?.cancelAndJoin()
            deregisterHandler(accessory)
        }
    }
}
