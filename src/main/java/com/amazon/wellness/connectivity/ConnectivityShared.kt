/*
 * Acts as a process-wide registry that builds and holds the connectivity object graph. The logger,
 * the event emitter and several providers exist as soon as the object loads. Every other shared
 * instance sits in a nullable field, and its getter throws IllegalStateException until initialize
 * has finished. initialize builds everything in dependency order: telemetry and diagnostics,
 * metrics and identity suppliers, the Accessories instance, state and settings handling,
 * ConnectivityManager, session subscribers, OTA predicates and the down channel. It then binds the
 * accessories and publishes all fields at the end. A non-null accessoriesField marks the object as
 * initialized, so any later call logs an error and returns.
 */
package com.amazon.wellness.connectivity

import android.app.Application
import android.os.Build
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessoryServiceConfigurationSupplier
import com.amazon.alexa.accessory.BuildStageProvider
import com.amazon.alexa.accessory.internal.session.DefaultSessionSupplier
import com.amazon.alexa.accessory.internal.util.Logger
import com.amazon.alexa.accessory.kota.DefaultKotaDownloader
import com.amazon.alexa.accessory.kota.FileSystemFirmwareSupplier
import com.amazon.alexa.accessory.persistence.device.DeviceDatabase
import com.amazon.alexa.accessory.registration.DMSRegistrationExecutor
import com.amazon.alexa.accessory.registration.FileSystemRegistrationSupplier
import com.amazon.alexa.accessory.registration.RegistrationSupplier
import com.amazon.identity.auth.device.api.MAPAccountManager
import com.amazon.identity.auth.device.api.TokenManagement
import com.amazon.wellness.connectivity.alexa.AlexaShared
import com.amazon.wellness.connectivity.bulkdata.ConnectivityBulkDataCapabilityApi
import com.amazon.wellness.connectivity.bulkdata.ConnectivityBulkDataOrchestrator
import com.amazon.wellness.connectivity.configuration.DefaultConnectivityRemoteConfigurationProvider
import com.amazon.wellness.connectivity.configuration.Device
import com.amazon.wellness.connectivity.configuration.HealthtechAccessoryAttributes
import com.amazon.wellness.connectivity.configuration.HealthtechCentralSupplier
import com.amazon.wellness.connectivity.configuration.HealthtechDeviceManufacturerSupplier
import com.amazon.wellness.connectivity.configuration.HealthtechSupportedFirmwareVersions
import com.amazon.wellness.connectivity.configuration.LiveFitnessSupport
import com.amazon.wellness.connectivity.configuration.SupportedDeviceSupplier
import com.amazon.wellness.connectivity.configuration.UsbId
import com.amazon.wellness.connectivity.crypto.KeyAvailabilityStateSubscriber
import com.amazon.wellness.connectivity.deviceAccess.DeviceAccessAPIClient
import com.amazon.wellness.connectivity.deviceAccess.OkHttpDeviceAccessApiServiceClient
import com.amazon.wellness.connectivity.deviceinfo.capabilities.DeviceCapabilityStore
import com.amazon.wellness.connectivity.deviceinfo.capabilities.DeviceFeaturesSubscriber
import com.amazon.wellness.connectivity.deviceinfo.capabilities.SQLiteDeviceCapabilityStore
import com.amazon.wellness.connectivity.downchannel.AccessoryFitnessDataDownChannel
import com.amazon.wellness.connectivity.downchannel.DefaultSupportedDomainsProvider
import com.amazon.wellness.connectivity.downchannel.DeviceDownChannelHandlerManager
import com.amazon.wellness.connectivity.downchannel.HealthtechFitnessDataSupplier
import com.amazon.wellness.connectivity.downchannel.storage.SQLiteDownChannelDataStore
import com.amazon.wellness.connectivity.featureGating.AxleConnectivityFeatureGatingService
import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResultsListener
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.fitnessData.OkHttpGzipInterceptor
import com.amazon.wellness.connectivity.fitnessData.OkHttpMetricsEventListener
import com.amazon.wellness.connectivity.fitnessData.OkHttpRetryInterceptor
import com.amazon.wellness.connectivity.identity.HealthtechUserSupplier
import com.amazon.wellness.connectivity.kota.BatteryPercentUpdateRequestPredicate
import com.amazon.wellness.connectivity.kota.ConnectivityKotaDownloader
import com.amazon.wellness.connectivity.kota.OOBEOTACheckCalledUpdateRequestPredicate
import com.amazon.wellness.connectivity.kota.UpdateRequestPredicate
import com.amazon.wellness.connectivity.kota.VersionCheckInventoryUpdatePredicate
import com.amazon.wellness.connectivity.listeners.AudioCaptureSubscriber
import com.amazon.wellness.connectivity.listeners.BleHeartRateSubscriber
import com.amazon.wellness.connectivity.listeners.DeviceConfigurationSubscriber
import com.amazon.wellness.connectivity.listeners.DeviceInfoSubscriber
import com.amazon.wellness.connectivity.listeners.DeviceInformationEventListener
import com.amazon.wellness.connectivity.listeners.DiagnosticsListener
import com.amazon.wellness.connectivity.listeners.FirmwareUpdateStatusSubscriber
import com.amazon.wellness.connectivity.listeners.FitnessDataAvailableSubscriber
import com.amazon.wellness.connectivity.listeners.LinkEventListener
import com.amazon.wellness.connectivity.listeners.LiveFitnessDataSubscriber
import com.amazon.wellness.connectivity.listeners.MetricsListener
import com.amazon.wellness.connectivity.listeners.ScannerEventListener
import com.amazon.wellness.connectivity.listeners.SessionEventListener
import com.amazon.wellness.connectivity.listeners.Subscriber
import com.amazon.wellness.connectivity.listeners.SubscriptionManager
import com.amazon.wellness.connectivity.listeners.session.AccessorySessionStatusListener
import com.amazon.wellness.connectivity.listeners.session.AccessorySessionStatusManager
import com.amazon.wellness.connectivity.listeners.session.SharedPreferencesDeviceAttentionRequiredStore
import com.amazon.wellness.connectivity.listeners.session.SharedPreferencesDeviceConfigurationStore
import com.amazon.wellness.connectivity.listeners.session.SharedPreferencesSessionStatusStore
import com.amazon.wellness.connectivity.liveFitnessData.AxleLiveFitnessDataController
import com.amazon.wellness.connectivity.liveFitnessData.LiveFitnessDataController
import com.amazon.wellness.connectivity.mediaControl.MediaControlManager
import com.amazon.wellness.connectivity.metrics.AccessoryBoundMetricsRecorder
import com.amazon.wellness.connectivity.metrics.AccessorySessionMetricsListener
import com.amazon.wellness.connectivity.metrics.ConnectivityMetricsRecorder
import com.amazon.wellness.connectivity.metrics.DeviceClientMetricsCollector
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.metrics.ProcessExitReporter
import com.amazon.wellness.connectivity.metrics.concordance.AccessorySessionConcordanceMonitor
import com.amazon.wellness.connectivity.metrics.concordance.AppUiConcordanceMonitor
import com.amazon.wellness.connectivity.metrics.concordance.ConnectivityConcordanceMonitor
import com.amazon.wellness.connectivity.notificationListener.NotificationListenerPermissionsSupplier
import com.amazon.wellness.connectivity.odc.HealthtechOdcDeviceSupplier
import com.amazon.wellness.connectivity.odc.HealthtechOdcEventListener
import com.amazon.wellness.connectivity.odc.OdcDevices
import com.amazon.wellness.connectivity.odc.OdcSupportedDeviceTypes
import com.amazon.wellness.connectivity.pairing.DefaultDeviceBonder
import com.amazon.wellness.connectivity.pairing.DeviceBonder
import com.amazon.wellness.connectivity.phoneCalls.DefaultPhoneCallHandler
import com.amazon.wellness.connectivity.phoneCalls.PhoneCallController
import com.amazon.wellness.connectivity.phoneCalls.PhoneCallStateSubscriber
import com.amazon.wellness.connectivity.providers.ConnectivityDeviceConfigurationProvider
import com.amazon.wellness.connectivity.providers.ConnectivityDeviceInformationProvider
import com.amazon.wellness.connectivity.providers.ConnectivityDiagnosticsProvider
import com.amazon.wellness.connectivity.providers.ConnectivityFirmwareInformationProvider
import com.amazon.wellness.connectivity.providers.ConnectivityFitnessDataProvider
import com.amazon.wellness.connectivity.providers.ConnectivityResetConnectionProvider
import com.amazon.wellness.connectivity.reactNative.DelegatingEventEmitter
import com.amazon.wellness.connectivity.settings.AccessorySettingsHandler
import com.amazon.wellness.connectivity.settings.AccessorySettingsManager
import com.amazon.wellness.connectivity.settings.DEVICE_SETTINGS_BULK_DATA_CATEGORY
import com.amazon.wellness.connectivity.settings.clock.ClockDisplayUpdateSubscriber
import com.amazon.wellness.connectivity.settings.clock.DefaultAccessorySettingsClockDisplayManager
import com.amazon.wellness.connectivity.settings.timezone.DefaultAccessorySettingsTimeZoneManager
import com.amazon.wellness.connectivity.settings.timezone.TimeZoneUpdateSubscriber
import com.amazon.wellness.connectivity.state.AccessoryStateHandler
import com.amazon.wellness.connectivity.state.DefaultAccessoryStateHandler
import com.amazon.wellness.connectivity.state.SharedPreferencesAccessoryStateStore
import com.amazon.wellness.connectivity.sync.DelegatingSyncStateEventListener
import com.amazon.wellness.connectivity.sync.SyncManager
import com.amazon.wellness.connectivity.telemetry.OkHttpTelemetryServiceClient
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedDataPutRequestSerializer
import com.amazon.wellness.connectivity.telemetry.datacollection.CollectedDataUploadHandler
import com.amazon.wellness.connectivity.telemetry.datacollection.DataCollectionQueue
import com.amazon.wellness.connectivity.telemetry.datacollection.DataCollectionStage
import com.amazon.wellness.connectivity.telemetry.datacollection.sensordata.SensorDataDownloader
import com.amazon.wellness.connectivity.telemetry.operational.FirmwareTelemetryRecorder
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.featuregating.FeatureGatingShared
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createMetrics
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import io.reactivex.rxjava3.exceptions.UndeliverableException
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Protocol

private const val LOG_TAG = "ConnectivityShared"
private const val NOT_INITIALIZED_ERR = "Shared connectivity instances have not been initialized!"

/** A top level object that anyone outside of this module may use to obtain needed module instances. */
object ConnectivityShared {
    /**
     * Created with the object rather than in initialize, so it can be used before setup.
     * initialize also installs it as the accessories library logger.
     */
    val connectivityLogger = ConnectivityLogger()

    /**
     * These providers are also created with the object. The same instances are threaded into the
     * graph that initialize builds and into ConnectivityManager, so callers may hold them before
     * initialize runs.
     */
    val deviceConfigurationProvider = ConnectivityDeviceConfigurationProvider()
    val deviceInformationProvider =
        ConnectivityDeviceInformationProvider()
    val diagnosticsProvider = ConnectivityDiagnosticsProvider()
    val firmwareInformationProvider =
        ConnectivityFirmwareInformationProvider()
    val fitnessDataProvider =
        ConnectivityFitnessDataProvider()
    /**
     * The single event emitter that the subscribers and listeners built in initialize send their
     * events through.
     */
    val eventEmitter = DelegatingEventEmitter(connectivityLogger)
    /**
     * Created with the object; initialize adds it as the last entry of the session subscribers
     * list.
     */
    internal val keyAvailabilityStateSubscriber =
        KeyAvailabilityStateSubscriber(connectivityLogger)
    val resetConnectionProvider = ConnectivityResetConnectionProvider()

    /**
     * Each of these getters returns its backing field or throws IllegalStateException. The fields
     * are assigned only in the block at the end of initialize, so every getter throws until one
     * call to initialize has completed.
     */
    val accessories: Accessories get() = getInitializedMember(accessoriesField)
    val metricsRecorder: MetricsRecorder get() = getInitializedMember(metricsRecorderField)
    val connectivityKotaDownloader: ConnectivityKotaDownloader
        get() = getInitializedMember(connectivityKotaDownloaderField)
    val registrationSupplier: RegistrationSupplier get() = getInitializedMember(registrationSupplierField)
    val connectivityManager: ConnectivityManager get() = getInitializedMember(connectivityManagerField)
    val liveFitnessDataController: LiveFitnessDataController
        get() = getInitializedMember(liveFitnessDataControllerField)
    val liveFitnessSupport: LiveFitnessSupport
        get() = getInitializedMember(liveFitnessSupportField)
    val linkEventListener: LinkEventListener
        get() = getInitializedMember(linkEventListenerField)
    val connectivityConcordanceMonitor: ConnectivityConcordanceMonitor
        get() = getInitializedMember(connectivityConcordanceMonitorField)
    val accessoryStateHandler: AccessoryStateHandler
        get() = getInitializedMember(accessoryStateHandlerField)
    val accessorySettingsHandler: AccessorySettingsHandler
        get() = getInitializedMember(accessorySettingsHandlerField)
    val sessionEventListener: SessionEventListener
        get() = getInitializedMember(sessionEventListenerField)
    val accessorySessionStatusManager: AccessorySessionStatusManager
        get() = getInitializedMember(accessorySessionStatusManagerField)

    val healthechSupportedFirmwareVersions: HealthtechSupportedFirmwareVersions
        get() = getInitializedMember(healthtechSupportedFirmwareVersionsField)

    val odcDeviceSupplier: HealthtechOdcDeviceSupplier get() = getInitializedMember(odcDeviceSupplierField)

    val connectivityBulkDataCapabilityApi: ConnectivityBulkDataCapabilityApi get() = getInitializedMember(connectivityBulkDataCapabilityApiField)

    internal val delegatingSyncStateEventListener: DelegatingSyncStateEventListener<FitnessSyncStage>
        get() = getInitializedMember(delegatingSyncStateEventListenerField)

    internal val diagnosticsListener: DiagnosticsListener
        get() = getInitializedMember(diagnosticsListenerField)

    internal val downChannelHandlerManager: DeviceDownChannelHandlerManager
        get() = getInitializedMember(downChannelHandlerManagerField)

    internal val deviceCapabilityStore: DeviceCapabilityStore
        get() = getInitializedMember(deviceCapabilityStoreField)

    internal val deviceBonder: DeviceBonder get() = getInitializedMember(deviceBonderField)

    internal val notificationListenerPermissionsSupplier:
            NotificationListenerPermissionsSupplier
        get() = getInitializedMember(notificationListenerPermissionsSupplierField)

    internal val deviceAccessAPIClient: DeviceAccessAPIClient
        get() = getInitializedMember(deviceAccessAPIClientField)

    internal val metrics: Metrics get() = getInitializedMember(metricsField)

    /**
     * Created on first use and reused afterwards. The default metrics argument of initialize and
     * ConnectivityManager's own metrics factory are built from this same options object.
     */
    val metricOptions: MetricOptions by lazy {
        MetricOptions()
    }

    /**
     * Parsed from the comma-separated BuildConfig.DEVICE_TYPES on first access. An empty value
     * fails the require with IllegalArgumentException before any parsing is done.
     */
    private val supportedDevices: Set<Device> by lazy {
        require(BuildConfig.DEVICE_TYPES.isNotEmpty()) { "Unsupported device types" }
        BuildConfig.DEVICE_TYPES.split(",")
            .map {
                // Each entry is split on colons. For example, "A,B:C" gives FirstPartyDevice("A")
                // and ThirdPartyDevice("B", "C"), while "A:B:C" has three tokens and throws
                // IllegalArgumentException.
                val tokens = it.split(":")
                when (tokens.size) {
                    1 -> Device.FirstPartyDevice(tokens[0])
                    2 -> Device.ThirdPartyDevice(tokens[0], tokens[1])
                    else -> throw IllegalArgumentException("Invalid device type: $it")
                }
            }
            .toSet()
    }

    /**
     * Created lazily and independent of initialize. Its first access also forces supportedDevices,
     * so a malformed DEVICE_TYPES value throws here.
     */
    val scannerEventListener: ScannerEventListener by lazy {
        // The product ids of the supported first-party device types, matched by device type, each
        // with the one vendor id that BuildConfig names.
        val supportedTypes = supportedDevices.map { it.deviceType }.toSet()
        // mapNotNull drops first-party entries that have no product id, so a supported type with
        // no product id adds no UsbId to the set.
        val supportedUsbIds = SupportedDeviceSupplier().supportedDevices
            .filterIsInstance<Device.FirstPartyDevice>()
            .filter { it.deviceType in supportedTypes }
            .mapNotNull { it.productId }
            .map { productId -> UsbId(BuildConfig.USB_VENDOR_ID.toShort(), productId.toShort()) }
            .toSet()
        ScannerEventListener(eventEmitter, supportedUsbIds = supportedUsbIds, logger = connectivityLogger)
    }

    private var application: Application? = null
    /**
     * Besides holding the Accessories instance, a non-null value here is the once-only flag
     * checked early in initialize.
     */
    private var accessoriesField: Accessories? = null
    private var metricsRecorderField: MetricsRecorder? = null
    private var connectivityKotaDownloaderField: ConnectivityKotaDownloader? = null
    private var registrationSupplierField: RegistrationSupplier? = null
    private var connectivityManagerField: ConnectivityManager? = null
    private var liveFitnessDataControllerField: LiveFitnessDataController? = null
    private var liveFitnessSupportField: LiveFitnessSupport? = null
    private var linkEventListenerField: LinkEventListener? = null
    private var connectivityConcordanceMonitorField: ConnectivityConcordanceMonitor? = null
    private var accessoryStateHandlerField: AccessoryStateHandler? = null
    private var accessorySettingsHandlerField: AccessorySettingsHandler? = null
    private var sessionEventListenerField: SessionEventListener? = null
    private var accessorySessionStatusManagerField: AccessorySessionStatusManager? = null
    private var healthtechSupportedFirmwareVersionsField: HealthtechSupportedFirmwareVersions? = null
    private var odcDeviceSupplierField: HealthtechOdcDeviceSupplier? = null
    private var connectivityBulkDataCapabilityApiField:
            ConnectivityBulkDataCapabilityApi? = null
    private var diagnosticsListenerField: DiagnosticsListener? = null
    private var downChannelHandlerManagerField: DeviceDownChannelHandlerManager? =
        null
    private var deviceCapabilityStoreField: DeviceCapabilityStore? =
        null
    private var delegatingSyncStateEventListenerField:
            DelegatingSyncStateEventListener<FitnessSyncStage>? = null
    private var connectivityFeatureGatingService: AxleConnectivityFeatureGatingService? = null
    private var notificationListenerPermissionsSupplierField:
            NotificationListenerPermissionsSupplier? = null
    private var deviceBonderField: DeviceBonder? = null
    private var deviceAccessAPIClientField: DeviceAccessAPIClient? = null
    private var metricsField: Metrics? = null

    /**
     * Used by every guarded getter. Nothing in this object ever resets a field to null, so a null
     * member means initialize has not yet completed.
     */
    private fun <T : Any> getInitializedMember(member: T?): T =
        member ?: throw IllegalStateException("Shared connectivity instances have not been initialized!")

    /**
     * Initialize shared instances. Must be called as early as possible in the application lifecycle.
     * This method must be called before any other methods in this object.
     *
     * @param application The application object to use, must outlive this class.
     */
    fun initialize(
        application: Application,
        packageName: String,
        metrics: Metrics =
            createMetrics(
                context = application,
                options = metricOptions
            ),
        analytics: Analytics,
        accessoryServiceConfigurationSupplier: AccessoryServiceConfigurationSupplier,
        deviceInformationListeners: List<DeviceInformationEventListener> = listOf(),
        accessorySessionStatusListeners: List<AccessorySessionStatusListener> = listOf(),
        algorithmComputeResultsListeners: List<AlgorithmComputeResultsListener> = listOf(),
    ) {
        // This monitor, its application hook, the UI lifecycle observer and the process-exit
        // report all run before the once-only check. They are therefore repeated on every call to
        // initialize, including calls that are rejected.
        val connectivityConcordanceMonitor =
            ConnectivityConcordanceMonitor(
                baseLogger = connectivityLogger,
                analytics = analytics
            )

        connectivityConcordanceMonitor.onApplicationAvailable(application)

        // ProcessLifecycleOwner reports foreground and background transitions for the whole app,
        // not for any single activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(
            AppUiConcordanceMonitor(
                concordanceMonitor = connectivityConcordanceMonitor,
                context = application
            )
        )

        // The process-exit report is skipped on devices below Android 11 (API 30).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ProcessExitReporter(
                application = application,
                coreMetrics = metrics,
                logger = connectivityLogger
            ).reportLastProcessExitReason()
        }

        if (accessoriesField != null) { // Initialize all shared members only once, ignoring subsequent calls.
            connectivityLogger.error(
                TAG,
                "Attempted to initialize shared connectivity instances more than once!"
            )
            return
        }

        connectivityLogger.debug("BluetoothConnectivity", "Initializing ConnectivityShared")

        // Routes the accessories library's logging through connectivityLogger. The next line
        // limits that logging to INFO in release builds and DEBUG in all others.
        Logger.setAccessoriesLogger(connectivityLogger)
        Logger.setLevel(if (BuildInfo.current().isReleaseBuild) Logger.Level.INFO else Logger.Level.DEBUG)

        // A single Authentication instance is shared by the telemetry client, the collected data
        // uploader, ConnectivityManager, the down-channel store, the down-channel handler manager
        // and the device access client.
        val authentication = Authentication(application)
        // The same queue container is given to both SensorDataDownloader and
        // CollectedDataUploadHandler, and both report to sensorDataOrchestrator. That orchestrator
        // tracks DataCollectionStage stages separately from the fitness orchestrator in
        // ConnectivityManager.
        val dataCollectionQueue =
            DataCollectionQueue.create(application.applicationContext, metrics, connectivityLogger)
        val sensorDataOrchestrator =
            SyncEventOrchestrator(
                metrics = ServiceMetrics(
                    metrics = metrics,
                    serviceName = "SensorDataOrchestrator"
                ),
                stageEnumerator = DataCollectionStage.Companion
            )
        val collectedDataUploaderMetrics =
            ServiceMetrics(
                metrics = metrics,
                serviceName = "CollectedDataUploader"
            )
        // The telemetry client gets its own HTTP stack with the same shape as
        // ConnectivityManager's retrying client: HTTP/1.1 only, a metrics listener, gzip then
        // retry interceptors (so retries run inside gzip) and a 50-second read timeout.
        val collectedDataUploadHandler =
            CollectedDataUploadHandler(
                collectedDataQueueContainer = dataCollectionQueue,
                client =
                    OkHttpTelemetryServiceClient(
                        okHttp =
                            OkHttpClient.Builder()
                                .protocols(mutableListOf(Protocol.HTTP_1_1))
                                .eventListenerFactory(
                                    OkHttpMetricsEventListener.createFactory(
                                        metrics = collectedDataUploaderMetrics
                                    )
                                )
                                .addInterceptor(
                                    OkHttpGzipInterceptor(
                                        serviceMetrics = collectedDataUploaderMetrics,
                                        logger = connectivityLogger
                                    )
                                )
                                .addInterceptor(
                                    OkHttpRetryInterceptor(
                                        serviceMetrics = collectedDataUploaderMetrics,
                                        logger = connectivityLogger
                                    )
                                )
                                .readTimeout(50, TimeUnit.SECONDS)
                                .build(),
                        authentication = authentication,
                        endpoint =
                        "https://telemetry.example/dc/data",
                        putRequestSerializer = CollectedDataPutRequestSerializer,
                        logger = connectivityLogger
                    ),
                syncEventOrchestrator = sensorDataOrchestrator,
                buildInfo = BuildInfo.current(),
                authentication = authentication,
                pipelineDiagnostics = DataPipelineDiagnostics(),
                androidPlatformVersion = Build.VERSION.RELEASE,
                metricsFactory = metrics,
                logger = connectivityLogger
            )

        // The downloader and the upload handler each get a separate DataPipelineDiagnostics
        // instance. Their diagnostics are therefore kept apart from each other and from
        // ConnectivityManager's.
        val collectedDataDownloader =
            SensorDataDownloader(
                diagnosticsProvider = diagnosticsProvider,
                sensorDataQueueContainer = dataCollectionQueue,
                syncEventOrchestrator = sensorDataOrchestrator,
                deviceInformationProvider = deviceInformationProvider,
                firmwareInformationProvider = firmwareInformationProvider,
                resetConnectionProvider = resetConnectionProvider,
                dataUploader = collectedDataUploadHandler,
                pipelineDiagnostics = DataPipelineDiagnostics(),
                metricsFactory = metrics,
                logger = connectivityLogger
            )

        val diagnosticsManager =
            DiagnosticsManager(
                context = application,
                sensorDataCollector = collectedDataDownloader,
                diagnosticsProvider = diagnosticsProvider,
                deviceInformationProvider = deviceInformationProvider,
                firmwareInformationProvider = firmwareInformationProvider,
                connectivityLogger = connectivityLogger
            )

        // Assigned early, unlike the other fields, because the Accessories builder below reads
        // diagnosticsListenerField as its diagnostics observer. If this assignment moved after the
        // build, the builder would receive null.
        diagnosticsListenerField = diagnosticsManager.diagnosticsListener

        // The same orchestrator becomes the Accessories bulk data orchestrator, the settings
        // manager's capability API and the value exposed by connectivityBulkDataCapabilityApi.
        val connectivityBulkDataOrchestrator =
            ConnectivityBulkDataOrchestrator(
                metrics = metrics,
                logger = connectivityLogger
            )

        // Undeliverable RxJava errors are only logged; any other error is rethrown.
        RxJavaPlugins.setErrorHandler { throwable ->
            when (throwable) {
                is UndeliverableException -> {
                    connectivityLogger.error(
                        TAG,
                        "Unable to deliver an RxJava error.",
                        throwable
                    )
                }

                else -> {
                    // The error handler is process-wide and replaces any handler set before it.
                    // Any code that installs its own handler later overrides this one.
                    throw throwable
                }
            }
        }

        // This recorder is used only through the ConnectivityMetricsRecorder created below.
        val firmwareTelemetryRecorder =
            FirmwareTelemetryRecorder.create(
                applicationContext = application.applicationContext,
                metrics = metrics,
                logger = connectivityLogger,
                authentication = authentication,
                buildInfo = BuildInfo.current()
            )

        // Built with the app package name. It serves as the Accessories metrics collector and
        // accessory metrics service, as the recorder for the session metrics listener and as the
        // recorder for LinkEventListener.
        val clientMetricsCollector = DeviceClientMetricsCollector(metrics, packageName)
        // The plain recorder. accessoryBoundMetricsRecorder, built below, wraps it and is what
        // ConnectivityManager, the live fitness controller and the firmware update subscriber
        // receive.
        val metricsRecorder =
            ConnectivityMetricsRecorder(
                metrics = metrics,
                serviceName = packageName,
                analytics = analytics,
                firmwareTelemetryRecorder = firmwareTelemetryRecorder
            )

        val tokenManagement = TokenManagement(application)
        val authenticator = MAPAccountManager(application)
        val localBroadcastManager =
            LocalBroadcastManager.getInstance(application)

        // One user supplier is shared by the OTA downloader, the registration supplier and
        // Accessories.
        val userSupplier =
            HealthtechUserSupplier(
                application = application,
                localBroadcastManager = localBroadcastManager,
                tokenManagement = tokenManagement,
                mapAccountManager = authenticator,
                metricsRecorder = metricsRecorder,
                logger = connectivityLogger
            )

        // DeviceDatabase serves as the device supplier for registration, Accessories, the session
        // metrics listener and OdcDevices.
        val deviceSupplier = DeviceDatabase(application)
        // The bus is only a local variable, so it can be reached afterwards only through the
        // channels on connectivityMessageBusManager. Its deviceChangeEventChannel goes to the
        // state stores, the settings manager, live fitness support, the capability store, the
        // down-channel store and ConnectivityManager.
        val messageBus = MessageBus()
        val connectivityMessageBusManager = ConnectivityMessageBusManager(messageBus)

        val firmwareSupplier = FileSystemFirmwareSupplier(application)
        // This downloader is not given to Accessories directly. ConnectivityKotaDownloader wraps
        // it, and that wrapper is what the builder and the connectivityKotaDownloader getter use.
        val kotaDownloader =
            DefaultKotaDownloader(
                application,
                firmwareSupplier,
                userSupplier
            )

        // The channel has unlimited capacity, so a send on it never suspends. The same channel is
        // given to the fitness data supplier and to DeviceDownChannelHandlerManager, connecting
        // the two.
        val fitnessDataChannel: Channel<Accessory> = Channel(capacity = Channel.UNLIMITED)
        // The returned callback reads downChannelHandlerManagerField each time it is called, not
        // at this point. Until that field is assigned at the end of initialize, it returns null
        // for every accessory.
        val fitnessDataReceiptCallback = initializeFitnessSupplier()

        val fitnessDataSupplier =
            HealthtechFitnessDataSupplier(
                notificationChannel = fitnessDataChannel,
                downChannelApiProvider = fitnessDataReceiptCallback
            )

        val connectivityKotaDownloader =
            ConnectivityKotaDownloader(
                kotaDownloader = kotaDownloader,
                logger = connectivityLogger,
                context = application
            )

        // ConnectivityBuildStageProvider is a single object shared by DMSRegistrationExecutor and
        // Accessories.
        val buildStageProvider = createBuildStageProvider()

        // Three device-type sets are derived from supportedDevices: all first-party types, the
        // types whose entry allows firmware update, and the types whose entry allows multiple
        // accounts.
        val firstPartyDeviceTypes =
            supportedDevices.filterIsInstance<Device.FirstPartyDevice>()
                .map { it.deviceType }.toSet()
        val thirdPartyAllowFirmwareUpdate =
            supportedDevices.filter { it.supportFirmwareUpdate }.map { it.deviceType }.toSet()
        val thirdPartyAllowMultipleAccounts =
            supportedDevices.filter { it.allowMultipleAccounts }.map { it.deviceType }.toSet()
        val deviceManufacturerSupplier =
            HealthtechDeviceManufacturerSupplier(
                firstPartyDeviceTypes = firstPartyDeviceTypes,
                firmwareUpdateEnabledDeviceTypes = thirdPartyAllowFirmwareUpdate,
                multipleAccountsEnabledDeviceTypes = thirdPartyAllowMultipleAccounts,
            )
        val registrationExecutor =
            DMSRegistrationExecutor(
                buildStageProvider,
                deviceSupplier
            )

        // The registration chain runs from executor to supplier. The supplier is then set on
        // Accessories and exposed through the registrationSupplier getter.
        val registrationSupplier =
            FileSystemRegistrationSupplier(
                application,
                userSupplier,
                deviceSupplier,
                deviceManufacturerSupplier,
                registrationExecutor
            )
        val sessionSupplier = DefaultSessionSupplier()
        val odcDeviceSupplier = HealthtechOdcDeviceSupplier(application, connectivityLogger)
        val centralSupplier = HealthtechCentralSupplier()
        val accessoriesAttributesSupplier = HealthtechAccessoryAttributes

        // One phone call handler is used by both the non-HFP call controller and
        // PhoneCallStateSubscriber.
        val phoneCallHandler =
            DefaultPhoneCallHandler(
                context = application,
                coreLogger = connectivityLogger,
                coreMetrics = metrics
            )

        // Every supplier and observer has to be set on the builder before build. Only the session
        // metrics listener is added afterwards, on the built instance.
        val accessories =
            Accessories.Builder(application)
                .apply {
                    speechRecognizer(createSpeechRecognizer())
                    diagnosticsObserver(diagnosticsListenerField)
                    metricsObserver(
                        MetricsListener(
                            metricsRecorder = metricsRecorder,
                            logger = connectivityLogger,
                            deviceInformationProvider = deviceInformationProvider,
                            firmwareInformationProvider = firmwareInformationProvider
                        )
                    )
                    deviceSupplier(deviceSupplier)
                    firmwareSupplier(firmwareSupplier)
                    kotaDownloader(connectivityKotaDownloader)
                    buildStageProvider(buildStageProvider)
                    registrationSupplier(registrationSupplier)
                    userSupplier(userSupplier)
                    sessionSupplier(sessionSupplier)
                    centralSupplier(centralSupplier)
                    accessoryServiceConfigurationSupplier(accessoryServiceConfigurationSupplier)
                    // clientMetricsCollector fills both the collector role and the accessory
                    // metrics service role.
                    metricsCollector(clientMetricsCollector)
                    accessoryMetricsService(clientMetricsCollector)
                    accessoryAttributes(accessoriesAttributesSupplier)
                    odcDeviceSupplier(odcDeviceSupplier)
                    odcSupportedDeviceTypes(OdcSupportedDeviceTypes.deviceTypes)
                    odcEventListener(
                        HealthtechOdcEventListener(
                            metricsRecorder = metricsRecorder,
                            logger = connectivityLogger,
                            concordanceMonitor = connectivityConcordanceMonitor
                        )
                    )
                    bulkDataOrchestrator(connectivityBulkDataOrchestrator)
                    fitnessSupplier(fitnessDataSupplier)
                    nonHfpCallController(
                        PhoneCallController(
                            phoneCallHandler = phoneCallHandler,
                            context = application,
                            coreLogger = connectivityLogger
                        )
                    )
                }
                .build()
                .apply {
                    addSessionListener(
                        AccessorySessionMetricsListener(
                            metricsRecorder = clientMetricsCollector,
                            deviceSupplier = deviceSupplier
                        )
                    )
                }

        val linkEventListener =
            LinkEventListener(
                eventEmitter = eventEmitter,
                metricsRecorder = clientMetricsCollector,
                logger = connectivityLogger
            )

        // This recorder needs the built accessories instance, so it can only be created after
        // build.
        val accessoryBoundMetricsRecorder =
            AccessoryBoundMetricsRecorder(
                metricsRecorder = metricsRecorder,
                deviceInformationProvider = deviceInformationProvider,
                accessories = accessories,
                logger = connectivityLogger
            )

        // One remote configuration provider is shared by ConnectivityManager and
        // HealthtechSupportedFirmwareVersions.
        val connectivityRemoteConfigurationProvider =
            DefaultConnectivityRemoteConfigurationProvider(application)

        // Two stores of the same class, kept apart only by their SharedPreferences names: this one
        // holds shadow state and the next holds requested state.
        val accessoryShadowStateStore =
            SharedPreferencesAccessoryStateStore(
                sharedPreferencesName = "com.amazon.wellness.connectivity.state.AccessoryShadowState",
                context = application,
                coreMetrics = metrics,
                logger = connectivityLogger,
                deviceChangeEventChannel = connectivityMessageBusManager.deviceChangeEventChannel
            )

        val accessoryRequestedStateStore =
            SharedPreferencesAccessoryStateStore(
                sharedPreferencesName = "com.amazon.wellness.connectivity.state.AccessoryRequestedState",
                context = application,
                coreMetrics = metrics,
                logger = connectivityLogger,
                deviceChangeEventChannel = connectivityMessageBusManager.deviceChangeEventChannel
            )

        // Despite its local name, this is the accessory state handler. It is stored in
        // accessoryStateHandlerField and passed to ConnectivityManager, while
        // accessorySettingsHandlerField gets accessorySettingsManager.accessorySettingsHandler.
        val accessorySettingsHandler =
            DefaultAccessoryStateHandler(
                shadowStateStore = accessoryShadowStateStore,
                requestedStateStore = accessoryRequestedStateStore,
                accessories = accessories,
                coreMetrics = metrics,
                logger = connectivityLogger
            )

        // The manager's accessorySettingsHandler is used by the media control manager, by the time
        // zone, clock display and phone call subscribers, and by the accessorySettingsHandler
        // getter.
        val accessorySettingsManager =
            AccessorySettingsManager(
                context = application,
                metrics = metrics,
                logger = connectivityLogger,
                connectivityBulkDataCapabilityApi = connectivityBulkDataOrchestrator,
                deviceChangeEventChannel = connectivityMessageBusManager.deviceChangeEventChannel
            )

        // Registration runs in a coroutine on GlobalScope, so initialize may return before the
        // settings bulk data handler is registered with the orchestrator.
        GlobalScope.launch {
            initializeSyncBlock(
                connectivityBulkDataOrchestrator = connectivityBulkDataOrchestrator,
                accessorySettingsManager = accessorySettingsManager
            )
        }

        // sessionProvider is the accessories::getSession function reference rather than a provider
        // object. The caller's status listeners come first in the list, and the concordance
        // monitor is appended last.
        val accessorySessionStatusManager =
            AccessorySessionStatusManager(
                logger = connectivityLogger,
                eventEmitter = eventEmitter,
                sessionProvider = accessories::getSession,
                sessionStatusStore =
                    SharedPreferencesSessionStatusStore(
                        context = application,
                        coreMetrics = metrics
                    ),
                deviceConfigurationStore =
                    SharedPreferencesDeviceConfigurationStore(
                        context = application,
                        coreMetrics = metrics
                    ),
                attentionRequiredStore =
                    SharedPreferencesDeviceAttentionRequiredStore(
                        context = application,
                        coreMetrics = metrics,
                        logger = connectivityLogger
                    ),
                metricsRecorder = metricsRecorder,
                accessorySessionStatusListener =
                    accessorySessionStatusListeners +
                            AccessorySessionConcordanceMonitor(connectivityConcordanceMonitor)
            )
                .apply {
                    // The manager is initialized with the device supplier before it is registered
                    // as a session listener, so its setup is finished before any session callback
                    // reaches it through that registration.
                    initialize(accessories.deviceSupplier)
                    accessories.addSessionListener(this)
                }

        // ConnectivityManager builds its entire upload pipeline in its constructor and reads this
        // object's eager providers while initialize is still running.
        val connectivityManager =
            ConnectivityManager(
                context = application,
                accessories = accessories,
                authentication = authentication,
                algorithmComputeResultsListeners = algorithmComputeResultsListeners,
                remoteConfigurationProvider = connectivityRemoteConfigurationProvider,
                alexaStateStore = AlexaShared.alexaStateStoreDeferred,
                deviceInformationProvider = deviceInformationProvider,
                supportedDevices = supportedDevices,
                metricsRecorder = accessoryBoundMetricsRecorder,
                logger = connectivityLogger,
                analytics = analytics,
                accessoryStateHandler = accessorySettingsHandler,
                accessorySessionStatusManager = accessorySessionStatusManager,
                deviceChangeEventChannel = connectivityMessageBusManager.deviceChangeEventChannel,
            )

        // Reuses ConnectivityManager's session provider instead of creating a new one.
        val liveFitnessDataController =
            AxleLiveFitnessDataController(
                sessionProvider = connectivityManager.sessionProvider,
                metricsRecorder = accessoryBoundMetricsRecorder,
                logger = connectivityLogger
            )

        // Receives device information through DeviceInfoSubscriber's additionalListeners below,
        // and is also given the liveFitnessCapabilityInvalidatedChannel.
        val liveFitnessSupport =
            LiveFitnessSupport(
                context = application,
                logger = connectivityLogger,
                deviceChangeEventChannel = connectivityMessageBusManager.deviceChangeEventChannel,
                liveFitnessCapabilityInvalidatedChannel =
                    connectivityMessageBusManager.liveFitnessCapabilityInvalidatedChannel
            )

        // The capability store is shared by the clock display subscriber and
        // DeviceFeaturesSubscriber, and is exposed through deviceCapabilityStore.
        val deviceCapabilityStore =
            SQLiteDeviceCapabilityStore(
                application = application,
                connectivityLogger = connectivityLogger,
                metrics = metrics,
                deviceRegistrationChangeEventChannel =
                    connectivityMessageBusManager.deviceChangeEventChannel,
                deviceFeatureCacheInvalidatedChannel =
                    connectivityMessageBusManager.deviceCapabilitiesInvalidatedChannel
            )

        val notificationListenerPermissionsSupplier =
            NotificationListenerPermissionsSupplier(application)
        val mediaControlManager =
            MediaControlManager(
                context = application,
                logger = connectivityLogger,
                coreMetrics = metrics,
                accessorySettingsHandler = accessorySettingsManager.accessorySettingsHandler,
                notificationListenerPermissionsSupplier =
                    notificationListenerPermissionsSupplier
            )

        // Built with ConnectivityManager's metrics factory rather than the metrics argument. It is
        // shared by the clock display subscriber and that subscriber's display manager.
        val connectivityFeatureGatingService =
            AxleConnectivityFeatureGatingService(
                featureGatingClient =
                    FeatureGatingShared.featureGatingClient,
                metrics = connectivityManager.metricsFactory,
                logger = connectivityLogger
            )

        // The list is handed to SubscriptionManager. In DeviceInfoSubscriber, the caller's device
        // information listeners come before liveFitnessSupport, and DeviceConfigurationSubscriber
        // forwards to accessorySessionStatusManager.
        val subscribers =
            listOf<Subscriber>(
                FitnessDataAvailableSubscriber(
                    connectivityManager.getFitnessDataHandler,
                    eventEmitter = eventEmitter,
                    logger = connectivityLogger
                ),
                DeviceInfoSubscriber(
                    eventEmitter = eventEmitter,
                    logger = connectivityLogger,
                    additionalListeners =
                        deviceInformationListeners + listOf(liveFitnessSupport)
                ),
                DeviceConfigurationSubscriber(
                    additionalListeners = listOf(accessorySessionStatusManager),
                    logger = connectivityLogger
                ),
                FirmwareUpdateStatusSubscriber(
                    connectivityConcordanceMonitor = connectivityConcordanceMonitor,
                    eventEmitter = eventEmitter,
                    metricsRecorder = accessoryBoundMetricsRecorder,
                    logger = connectivityLogger
                ),
                AudioCaptureSubscriber(eventEmitter = eventEmitter, logger = connectivityLogger),
                LiveFitnessDataSubscriber(
                    listener = liveFitnessDataController,
                    logger = connectivityLogger
                ),
                BleHeartRateSubscriber(eventEmitter, connectivityLogger),
                TimeZoneUpdateSubscriber(
                    context = application,
                    timeZoneManager =
                        DefaultAccessorySettingsTimeZoneManager(
                            accessorySettingsHandler = accessorySettingsManager.accessorySettingsHandler,
                            metricsRecorder = metricsRecorder,
                            logger = connectivityLogger
                        ),
                    deviceInformationProvider = deviceInformationProvider,
                    logger = connectivityLogger
                ),
                ClockDisplayUpdateSubscriber(
                    context = application,
                    connectivityFeatureGatingService = connectivityFeatureGatingService,
                    clockDisplayManager =
                        DefaultAccessorySettingsClockDisplayManager(
                            accessorySettingsManager.accessorySettingsHandler,
                            connectivityFeatureGatingService,
                            connectivityLogger
                        ),
                    deviceInformationProvider = deviceInformationProvider,
                    deviceCapabilityStore = deviceCapabilityStore,
                    logger = connectivityLogger
                ),
                PhoneCallStateSubscriber(
                    phoneCallHandler = phoneCallHandler,
                    accessorySettingsHandler = accessorySettingsManager.accessorySettingsHandler,
                    context = application,
                    coreLogger = connectivityLogger
                ),
                DeviceFeaturesSubscriber(
                    deviceCapabilityStore = deviceCapabilityStore,
                    deviceInformationProvider = deviceInformationProvider,
                    logger = connectivityLogger,
                    metrics = metrics
                ),
                mediaControlManager.mediaStateSubscriber,
                keyAvailabilityStateSubscriber
            )
        val subscriptionManager =
            SubscriptionManager(
                sessionProvider = connectivityManager.sessionProvider,
                logger = connectivityLogger,
                subscribers = subscribers
            )
        // SubscriptionManager reaches accessory sessions only through this SessionEventListener,
        // which is registered as a session listener on the next line.
        val sessionEventListener =
            SessionEventListener(
                subscriptionManager = subscriptionManager,
                logger = connectivityLogger,
                eventEmitter = eventEmitter
            )
        accessories.addSessionListener(sessionEventListener)

        val healthtechSupportedFirmwareVersions =
            HealthtechSupportedFirmwareVersions(
                remoteConfigurationProvider = connectivityRemoteConfigurationProvider,
                metrics = metrics,
                logger = connectivityLogger
            )

        // The predicates are supplied only now, after Accessories was built with this downloader.
        // The OOBE predicate uses ConnectivityManager's session provider, which exists only from
        // this point on.
        connectivityKotaDownloader.initialize(
            updateRequestPredicates =
                listOf<UpdateRequestPredicate>(
                    BatteryPercentUpdateRequestPredicate(connectivityLogger),
                    OOBEOTACheckCalledUpdateRequestPredicate(
                        sessionProvider = connectivityManager.sessionProvider,
                        deviceConfigurationProvider = deviceConfigurationProvider,
                        logger = connectivityLogger
                    )
                ),
            inventoryUpdatePredicates =
                listOf(
                    VersionCheckInventoryUpdatePredicate(
                        connectivityLogger,
                        healthtechSupportedFirmwareVersions
                    )
                )
        )

        // The down-channel store reports through ConnectivityManager's metrics factory and uses
        // the shared deviceChangeEventChannel.
        val downChannelDataStore =
            SQLiteDownChannelDataStore(
                context = application.applicationContext,
                logger = connectivityLogger,
                metrics = connectivityManager.metricsFactory,
                supportedDomainsProvider = DefaultSupportedDomainsProvider,
                authentication = authentication,
                deviceChangeEventChannel = connectivityMessageBusManager.deviceChangeEventChannel
            )

        // The arguments are positional, so their order must match the constructor's. The fitness
        // data channel passed here is the same one given to the fitness data supplier.
        val downChannelDeviceHandlerManager =
            DeviceDownChannelHandlerManager(
                connectivityManager.sessionProvider,
                deviceInformationProvider,
                downChannelDataStore,
                fitnessDataChannel,
                authentication,
                connectivityManager.metricsFactory,
                connectivityLogger,
                connectivityManager.ingestionServiceFitnessDataHandler,
                connectivityManager.fitnessDownChannelMetricsOrchestrator
            )

        // A separate client for the device access API: HTTP/1.1, a 30-second read timeout, and
        // none of the gzip, retry or metrics hooks the upload clients use.
        val deviceAccessOkHttpClient = OkHttpClient.Builder()
            .protocols(mutableListOf(Protocol.HTTP_1_1))
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()

        val deviceAccessAPIClient = OkHttpDeviceAccessApiServiceClient(
            client = deviceAccessOkHttpClient,
            authentication = authentication,
            metrics = metrics,
            logger = connectivityLogger
        )

        // This is the last session listener added. Every session listener is registered before
        // accessories.bind is called.
        accessories.addSessionListener(downChannelDeviceHandlerManager)
        odcDeviceSupplier.initialize(OdcDevices(deviceSupplier), accessories)
        accessories.bind(application)

        val deviceBonder = DefaultDeviceBonder(application.applicationContext, coreMetrics = metrics)

        val delegatingSyncStateEventListener =
            DelegatingSyncStateEventListener<FitnessSyncStage>(connectivityLogger)
        // SyncManager links the fitness orchestrator, the sync state channel and the delegating
        // listener. It is constructed only for that effect, and no reference to it is kept here.
        SyncManager(
            syncEventOrchestrator =
            connectivityManager.fitnessSyncEventOrchestrator,
            syncStateEventChannel = connectivityMessageBusManager.syncStateEventChannel,
            delegatingSyncStateEventListener = delegatingSyncStateEventListener,
            metrics = metrics
        )

        // All guarded fields are assigned together at the end. The once-only flag,
        // accessoriesField, is among them, so an exception anywhere above leaves the object
        // uninitialized and a later call runs the whole setup again.
        connectivityConcordanceMonitorField = connectivityConcordanceMonitor
        accessoriesField = accessories
        this.application = application
        metricsRecorderField = metricsRecorder
        connectivityKotaDownloaderField = connectivityKotaDownloader
        registrationSupplierField = registrationSupplier
        sessionEventListenerField = sessionEventListener
        linkEventListenerField = linkEventListener
        connectivityManagerField = connectivityManager
        liveFitnessDataControllerField = liveFitnessDataController
        liveFitnessSupportField = liveFitnessSupport
        accessoryStateHandlerField = accessorySettingsHandler
        accessorySettingsHandlerField = accessorySettingsManager.accessorySettingsHandler
        accessorySessionStatusManagerField = accessorySessionStatusManager
        healthtechSupportedFirmwareVersionsField = healthtechSupportedFirmwareVersions
        odcDeviceSupplierField = odcDeviceSupplier
        connectivityBulkDataCapabilityApiField = connectivityBulkDataOrchestrator
        downChannelHandlerManagerField = downChannelDeviceHandlerManager
        this.deviceCapabilityStoreField = deviceCapabilityStore
        this.notificationListenerPermissionsSupplierField = notificationListenerPermissionsSupplier
        this.connectivityFeatureGatingService = connectivityFeatureGatingService
        this.deviceBonderField = deviceBonder
        this.deviceAccessAPIClientField = deviceAccessAPIClient
        this.metricsField = metrics
        this.delegatingSyncStateEventListenerField = delegatingSyncStateEventListener
    }

    /** The down channel handler of a connected accessory, which the fitness supplier reads its data from. */
    private fun initializeFitnessSupplier(): suspend (Accessory) -> AccessoryFitnessDataDownChannel? =
        { accessory -> downChannelHandlerManagerField?.getRegistered(accessory) }

    /** Hands the accessory settings' bulk data to the settings handler. */
    private suspend fun initializeSyncBlock(
        connectivityBulkDataOrchestrator: ConnectivityBulkDataOrchestrator,
        accessorySettingsManager: AccessorySettingsManager
    ) {
        // Runs inside the GlobalScope coroutine launched in initialize, and registers the settings
        // bulk data handler under DEVICE_SETTINGS_BULK_DATA_CATEGORY.
        connectivityBulkDataOrchestrator.register(
            DEVICE_SETTINGS_BULK_DATA_CATEGORY,
            accessorySettingsManager.accessorySettingsBulkDataHandler
        )
    }

    /**
     * Returns the same ConnectivityBuildStageProvider object on every call.
     */
    private fun createBuildStageProvider(): BuildStageProvider = ConnectivityBuildStageProvider

    /**
     * Creates a new recognizer on each call; initialize calls it once, for the Accessories
     * builder.
     */
    private fun createSpeechRecognizer(): ConnectivitySpeechRecognizer =
        ConnectivitySpeechRecognizer()

    /**
     * Has the same text as LOG_TAG and is used for the error log lines in initialize.
     */
    private const val TAG = "ConnectivityShared"
}
