/*
 * Builds the whole fitness upload pipeline when it is constructed: four user-bound queues, two
 * OkHttp clients, two ingestion uploaders and the handlers that link them, ending in
 * getFitnessDataHandler. getFitnessDataHandler is given the upload and local-compute queues and
 * the upload handler. UploadFitnessDataHandler holds both the primary and the retry queue. It
 * sends through ingestionUploader, which uses the retrying client, and hands the retry queue to
 * UploadFitnessDataRetryHandler, which uses the non-retrying client. Algorithm results from either
 * uploader go to an in-memory queue read by AlgorithmComputeResultsHandler. Every stage reports to
 * one shared SyncEventOrchestrator.
 */
package com.amazon.wellness.connectivity

import android.content.Context
import android.os.Build
import com.amazon.alexa.accessory.Accessories
import com.amazon.wellness.connectivity.alexa.AlexaStateStore
import com.amazon.wellness.connectivity.configuration.ConnectivityRemoteConfigurationProvider
import com.amazon.wellness.connectivity.configuration.Device
import com.amazon.wellness.connectivity.configuration.HealthtechIngestionEndpointProvider
import com.amazon.wellness.connectivity.deviceinfo.DeviceAttentionRequiredUserNotificationPublisher
import com.amazon.wellness.connectivity.downchannel.HttpIngestionServiceFitnessDataHandler
import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResponse
import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResultsHandler
import com.amazon.wellness.connectivity.fitnessData.AlgorithmComputeResultsListener
import com.amazon.wellness.connectivity.fitnessData.BlackHoleLastSyncMetadatastore
import com.amazon.wellness.connectivity.fitnessData.DownloaderQueueOutput
import com.amazon.wellness.connectivity.fitnessData.FitnessDataUploader
import com.amazon.wellness.connectivity.fitnessData.FitnessSyncStage
import com.amazon.wellness.connectivity.fitnessData.GetFitnessDataHandler
import com.amazon.wellness.connectivity.fitnessData.IngestionServiceUploader
import com.amazon.wellness.connectivity.fitnessData.OkHttpGzipInterceptor
import com.amazon.wellness.connectivity.fitnessData.OkHttpIngestionServiceClient
import com.amazon.wellness.connectivity.fitnessData.OkHttpMetricsEventListener
import com.amazon.wellness.connectivity.fitnessData.OkHttpRetryInterceptor
import com.amazon.wellness.connectivity.fitnessData.SharedPreferencesLastCompletedFitnessUploadStore
import com.amazon.wellness.connectivity.fitnessData.SharedPreferencesLastInteractionStore
import com.amazon.wellness.connectivity.fitnessData.SharedPreferencesLastSyncMetadataStore
import com.amazon.wellness.connectivity.fitnessData.UploadFitnessDataHandler
import com.amazon.wellness.connectivity.fitnessData.UploadFitnessDataRetryHandler
import com.amazon.wellness.connectivity.listeners.BlackHoleControlNotificationsListener
import com.amazon.wellness.connectivity.listeners.ControlNotificationsListener
import com.amazon.wellness.connectivity.listeners.ForwardingControlNotificationsListener
import com.amazon.wellness.connectivity.listeners.session.AccessorySessionStatusManager
import com.amazon.wellness.connectivity.metrics.DownChannelMetricsOrchestrator
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import com.amazon.wellness.connectivity.providers.ConnectivitySessionProvider
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.smartSync.RemoteConfigurationNextSyncIntervalProvider
import com.amazon.wellness.connectivity.smartSync.SupportedSmartSyncDeviceSupplier
import com.amazon.wellness.connectivity.state.AccessoryStateHandler
import com.amazon.wellness.connectivity.state.DeviceAttentionRequiredDeviceNotificationHandler
import com.amazon.wellness.connectivity.utility.FitnessDataSizeEstimator
import com.amazon.wellness.datapipeline.BatchSize
import com.amazon.wellness.datapipeline.DataPipelineDiagnostics
import com.amazon.wellness.datapipeline.JacksonQueueMessageSerializer
import com.amazon.wellness.datapipeline.QueueActorConfiguration
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.datapipeline.createQueue
import com.amazon.wellness.platform.analytics.Analytics
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.messagebus.MessageBus
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.createMetrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.sync.SyncEventOrchestrator
import com.fasterxml.jackson.core.type.TypeReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import okhttp3.OkHttpClient
import okhttp3.Protocol

private const val ONE_MEGABYTE_IN_BYTES = 1024L * 1024
private const val INGESTION_SERVICE_UPLOAD_QUEUE_NAME = "IngestionServiceUploadQueue"
private const val INGESTION_SERVICE_UPLOAD_RETRY_QUEUE_NAME = "IngestionServiceUploadRetryQueue"
private const val FITNESS_EVENT_ORCHESTRATOR_SERVICE_NAME = "SyncEventOrchestrator"
private const val LOCAL_COMPUTE_PERSIST_QUEUE_NAME = "LocalComputePersistQueue"
private const val FITNESS_DOWN_CHANNEL_ORCHESTRATOR_SERVICE_NAME = "FitnessDownChannelOrchestrator"
private const val ALGORITHM_COMPUTE_RESULTS_QUEUE_NAME = "AlgorithmComputeResultsQueue"
private const val DATA_PIPELINE_SERVICE_NAME = "AxleDataPipeline"

/**
 * There are no methods: every collaborator is a property built in declaration order while the
 * constructor runs. A property may only use properties declared above it. If one is moved below a
 * property that uses it, that user sees an uninitialized value at construction.
 */
class ConnectivityManager(
    private val context: Context,
    private val accessories: Accessories,
    private val authentication: Authentication,
    algorithmComputeResultsListeners: List<AlgorithmComputeResultsListener>,
    remoteConfigurationProvider: ConnectivityRemoteConfigurationProvider,
    alexaStateStore: Deferred<AlexaStateStore>,
    deviceInformationProvider: DeviceInformationProvider,
    supportedDevices: Set<Device>,
    private val metricsRecorder: MetricsRecorder,
    private val logger: Logger,
    private val analytics: Analytics,
    accessoryStateHandler: AccessoryStateHandler,
    accessorySessionStatusManager: AccessorySessionStatusManager,
    deviceChangeEventChannel: MessageBus.Channel<DeviceChangeEvent>
) {
    // metrics stuff
    val metricsFactory: Metrics = createMetrics(context, ConnectivityShared.metricOptions)
    /**
     * metricsFactory above is created here from ConnectivityShared.metricOptions, apart from the
     * Metrics instance the caller of ConnectivityShared.initialize holds. Every ServiceMetrics and
     * store in this class reports through it, and queueMetrics is one instance shared by all four
     * queues.
     */
    private val queueMetrics = ServiceMetrics(metricsFactory, "AxleDataPipeline")
    private val fitnessEventOrchestratorMetrics =
        ServiceMetrics(metricsFactory, "SyncEventOrchestrator")

    /**
     * Used only by fitnessDownChannelMetricsOrchestrator below.
     */
    private val fitnessDownChannelOrchestratorMetrics =
        ServiceMetrics(metricsFactory, "FitnessDownChannelOrchestrator")

    // data handling stuff
    private val encodedFitnessDataForIngestionSerializer =
        JacksonQueueMessageSerializer<DownloaderQueueOutput.EncodedIngestionData>(object :
            TypeReference<QueueMessageContainer<DownloaderQueueOutput.EncodedIngestionData>>() {})
    /**
     * Persistent SQLite queue feeding the primary uploader. A batch is bounded both by bytes and
     * by count: UpToSize(1024 * 1024, 250) allows at most 1 MiB (1,048,576 bytes), as measured by
     * FitnessDataSizeEstimator, and at most 250 messages. processorTimeout is one hour, which is
     * 3,600,000 ms and fits in Int.
     */
    internal val ingestionServiceUploadQueue = UserBoundQueueContainer(
        "IngestionServiceUploadQueue",
        context,
        logger,
        metricsFactory,
        { queueContext ->
            createQueue(
                QueueActorConfiguration.SQLiteQueueActorConfiguration<DownloaderQueueOutput.EncodedIngestionData>(
                    name = "IngestionServiceUploadQueue",
                    metrics = queueMetrics,
                    serializer = encodedFitnessDataForIngestionSerializer,
                    batchSize = BatchSize.UpToSize(
                        1024L * 1024L,
                        250
                    ),
                    processorTimeout = TimeUnit.HOURS.toMillis(1).toInt(),
                    sizeOfFn = FitnessDataSizeEstimator::estimateSizeInBytes
                ),
                queueContext
            )
        }
    )
    /**
     * Configured exactly like ingestionServiceUploadQueue (same serializer, 1 MiB or 250-message
     * batches, one-hour timeout), but under its own name, so its entries are kept apart. The only
     * code here that receives it is getFitnessDataHandler.
     */
    internal val localComputePersistQueue = UserBoundQueueContainer(
        "LocalComputePersistQueue",
        context,
        logger,
        metricsFactory,
        { queueContext ->
            createQueue(
                QueueActorConfiguration.SQLiteQueueActorConfiguration<DownloaderQueueOutput.EncodedIngestionData>(
                    name = "LocalComputePersistQueue",
                    metrics = queueMetrics,
                    serializer = encodedFitnessDataForIngestionSerializer,
                    batchSize = BatchSize.UpToSize(
                        1024L * 1024L,
                        250
                    ),
                    processorTimeout = TimeUnit.HOURS.toMillis(1).toInt(),
                    sizeOfFn = FitnessDataSizeEstimator::estimateSizeInBytes
                ),
                queueContext
            )
        }
    )
    /**
     * Batches hold exactly one message (StaticAmount(1)), so each retry covers a single upload.
     * maxQueueSize = 600 caps how many entries the queue may grow to before
     * truncation. Unlike the other SQLite queues, no size estimator is passed, because batching
     * here is by count, not bytes.
     */
    internal val ingestionServiceUploadRetryQueue = UserBoundQueueContainer(
        "IngestionServiceUploadRetryQueue",
        context,
        logger,
        metricsFactory,
        { queueContext ->
            createQueue(
                QueueActorConfiguration.SQLiteQueueActorConfiguration(
                    name = "IngestionServiceUploadRetryQueue",
                    metrics = queueMetrics,
                    serializer = encodedFitnessDataForIngestionSerializer,
                    batchSize = BatchSize.StaticAmount(1),
                    processorTimeout = TimeUnit.HOURS.toMillis(1).toInt(),
                    maxQueueSize = 600,
                ),
                queueContext
            )
        }
    )

    /**
     * Held in memory only, so pending results are lost if the process ends, and no serializer is
     * needed. StaticAmount(1) hands one result map per batch. The same instance is passed to both
     * uploaders and to AlgorithmComputeResultsHandler, which dispatches to the caller-supplied
     * listeners.
     */
    private val algorithmComputeResultsQueue = UserBoundQueueContainer(
        "AlgorithmComputeResultsQueue",
        context,
        logger,
        metricsFactory,
        { queueContext ->
            createQueue(
                QueueActorConfiguration.InMemoryQueueActorConfiguration<Map<String, AlgorithmComputeResponse>>(
                    name = "AlgorithmComputeResultsQueue",
                    metrics = queueMetrics,
                    batchSize = BatchSize.StaticAmount(1),
                    processorTimeout = TimeUnit.HOURS.toMillis(1).toInt(),
                    maxQueueSize = 100
                ),
                queueContext
            )
        }
    )
    /**
     * The single sync orchestrator for fitness data, with FitnessSyncStage.Companion supplying the
     * stages it tracks. The same instance goes to the down-channel metrics orchestrator, the
     * ingestion data handler, the upload handler and getFitnessDataHandler. ConnectivityShared
     * also hands it to SyncManager.
     */
    val fitnessSyncEventOrchestrator = SyncEventOrchestrator(
        fitnessEventOrchestratorMetrics,
        FitnessSyncStage.Companion
    )
    /**
     * Tracks the DOWN_CHANNEL stage within fitnessSyncEventOrchestrator. It is exposed so that
     * ConnectivityShared can pass it to DeviceDownChannelHandlerManager.
     */
    val fitnessDownChannelMetricsOrchestrator = DownChannelMetricsOrchestrator(
        FitnessSyncStage.DOWN_CHANNEL,
        fitnessSyncEventOrchestrator,
        fitnessDownChannelOrchestratorMetrics,
        logger
    )

    /**
     * One handler is shared by both uploaders and the upload handler, and through
     * ConnectivityShared by the down-channel handler manager, so data from every path passes
     * through the same instance.
     */
    internal val ingestionServiceFitnessDataHandler =
        HttpIngestionServiceFitnessDataHandler(
            logger,
            metricsFactory,
            BuildInfo.current(),
            fitnessDownChannelMetricsOrchestrator,
            fitnessSyncEventOrchestrator
        )
    /**
     * Only the primary uploader gets this store; the retry uploader gets
     * BlackHoleLastSyncMetadatastore in its place.
     */
    private val lastSyncMetadataStore =
        SharedPreferencesLastSyncMetadataStore(context, metricsFactory, logger)

    /**
     * Passed to both ingestion clients, so the primary and the retry path read and share the same
     * interaction record.
     */
    internal val lastInteractionStore =
        SharedPreferencesLastInteractionStore(context, metricsFactory, logger)

    /**
     * Receives the shared deviceChangeEventChannel, the same channel that ConnectivityShared gives
     * to the accessory state stores, the settings manager and the capability store.
     */
    internal val lastCompletedFitnessUploadStore = SharedPreferencesLastCompletedFitnessUploadStore(
        context,
        metricsFactory,
        logger,
        deviceChangeEventChannel
    )

    /**
     * One ServiceMetrics named FitnessDataUploader is shared by the clients' event listener and
     * interceptors, both uploaders, the results handler and both upload handlers. Primary and
     * retry traffic therefore report under one service name.
     */
    private val uploaderMetrics = ServiceMetrics(metricsFactory, "FitnessDataUploader")

    private val algorithmComputeResultsHandler = AlgorithmComputeResultsHandler(
        algorithmComputeResultsQueue,
        algorithmComputeResultsListeners,
        uploaderMetrics,
        logger
    )

    /**
     * Takes the application context rather than the context passed in. Both ingestion clients
     * share this one endpoint provider.
     */
    private val healthtechIngestionServiceEndpoint = HealthtechIngestionEndpointProvider(
        context.applicationContext,
        remoteConfigurationProvider,
        metricsFactory,
        logger
    )

    /**
     * The protocol list holds only HTTP_1_1, so OkHttp never negotiates HTTP/2. The gzip
     * interceptor and the metrics event listener apply to every call, and a read times out after
     * 50 seconds without data.
     */
    private val nonRetryingClient: OkHttpClient = OkHttpClient.Builder()
        .protocols(mutableListOf(Protocol.HTTP_1_1))
        .eventListenerFactory(OkHttpMetricsEventListener.createFactory(uploaderMetrics))
        .addInterceptor(
            OkHttpGzipInterceptor(uploaderMetrics, logger)
        ).readTimeout(50, TimeUnit.SECONDS)
        .build()

    /**
     * newBuilder copies the base client's settings and interceptors and shares its connection
     * pool, then adds the retry interceptor after gzip. OkHttp runs application interceptors in
     * the order they were added, so gzip sees each request first and every retry runs inside it.
     */
    private val retryingClient: OkHttpClient =
        nonRetryingClient.newBuilder()
            .addInterceptor(
                OkHttpRetryInterceptor(
                    uploaderMetrics,
                    logger)
            )
            .build()

    /**
     * The primary path uses retryingClient, so a failed HTTP call is retried by the interceptor
     * before the uploader sees the failure.
     */
    private val ingestionServiceClient = OkHttpIngestionServiceClient(
        retryingClient,
        authentication,
        lastInteractionStore,
        BuildInfo.current(),
        Build.VERSION.RELEASE,
        supportedDevices,
        metricsFactory,
        logger,
        ingestionServiceEndpointProvider = healthtechIngestionServiceEndpoint
    )

    /**
     * The retry path is built on nonRetryingClient, so each call from the retry uploader gets a
     * single HTTP attempt, with no interceptor-level retries added on top.
     */
    private val retryIngestionServiceClient = OkHttpIngestionServiceClient(
        nonRetryingClient,
        authentication,
        lastInteractionStore,
        BuildInfo.current(),
        Build.VERSION.RELEASE,
        supportedDevices,
        metricsFactory,
        logger,
        ingestionServiceEndpointProvider = healthtechIngestionServiceEndpoint
    )

    /**
     * The three listeners are the device-side attention handler, the user notification publisher
     * and accessorySessionStatusManager. Only the primary uploader forwards control notifications
     * to them; the retry uploader uses BlackHoleControlNotificationsListener.
     */
    private val controlNotificationsListeners = listOf<ControlNotificationsListener>(
        DeviceAttentionRequiredDeviceNotificationHandler(
            accessoryStateHandler,
            metricsFactory,
            analytics,
            logger,
            BuildInfo.current(),
        ),
        DeviceAttentionRequiredUserNotificationPublisher(
            context.applicationContext,
            metricsFactory,
            analytics,
            logger,
            BuildInfo.current()
        ),
        accessorySessionStatusManager
    )

    private val ingestionUploader =
        IngestionServiceUploader(
            ingestionServiceClient,
            lastSyncMetadataStore,
            authentication,
            algorithmComputeResultsQueue,
            ingestionServiceFitnessDataHandler,
            ForwardingControlNotificationsListener(
                controlNotificationsListeners,
                logger
            ),
            uploaderMetrics,
            logger
        )

    /**
     * Takes the same arguments as ingestionUploader except the client, the metadata store and the
     * notification listener. A change to any shared argument has to be made in both.
     */
    private val retryIngestionUploader = IngestionServiceUploader(
        retryIngestionServiceClient,
        // No caching done in retry IngestionServiceUploader
        BlackHoleLastSyncMetadatastore,
        authentication,
        algorithmComputeResultsQueue,
        ingestionServiceFitnessDataHandler,
        BlackHoleControlNotificationsListener,
        uploaderMetrics,
        logger
    )


    // Centralized place to record data pipeline diagnostics
    private val diagnostics = DataPipelineDiagnostics()

    /**
     * Links the retry queue to retryIngestionUploader and reports results through
     * algorithmComputeResultsHandler. It is not called from this class; it is passed into
     * uploadFitnessDataHandler.
     */
    private val uploadFitnessDataRetryHandler = UploadFitnessDataRetryHandler(
        ingestionServiceUploadRetryQueue,
        retryIngestionUploader,
        algorithmComputeResultsHandler,
        uploaderMetrics,
        logger
    )

    /**
     * Typed as the FitnessDataUploader interface. It receives the primary queue, the retry queue,
     * the retry handler and lastCompletedFitnessUploadStore, so it is the one object where both
     * upload paths meet.
     */
    internal val uploadFitnessDataHandler: FitnessDataUploader = UploadFitnessDataHandler(
        ingestionServiceUploadQueue,
        ingestionServiceUploadRetryQueue,
        ingestionUploader,
        ingestionServiceFitnessDataHandler,
        fitnessSyncEventOrchestrator,
        uploadFitnessDataRetryHandler,
        lastCompletedFitnessUploadStore,
        authentication,
        diagnostics,
        uploaderMetrics,
        logger
    )

    /**
     * Wraps the accessories instance. ConnectivityShared reuses this same provider for the live
     * fitness controller, the subscription manager, the OTA predicate and the down-channel
     * manager.
     */
    val sessionProvider = ConnectivitySessionProvider(accessories)
    /**
     * alexaStateStore is kept as a Deferred, so building this provider does not wait for that
     * value to complete.
     */
    private val nextSyncIntervalProvider =
        RemoteConfigurationNextSyncIntervalProvider(
            remoteConfigurationProvider,
            alexaStateStore,
            sessionProvider,
            deviceInformationProvider,
            SupportedSmartSyncDeviceSupplier(
                remoteConfigurationProvider,
                logger
            ),
            metricsFactory,
            logger
        )
    /**
     * True only for builds that are neither store nor release builds. For example, a debug build
     * gives !false && !false = true, while a release build gives false.
     */
    private val shouldLogRawFitnessDataToDiagnostics: Boolean = BuildInfo.current().let {
        !it.isStoreBuild
            && !it.isReleaseBuild
    }

    /**
     * The ConnectivityShared providers read here are plain object properties created when that
     * object loads, not initialize-guarded members. Reading them while
     * ConnectivityShared.initialize is still running therefore does not throw.
     */
    val getFitnessDataHandler = GetFitnessDataHandler(
        sessionProvider = sessionProvider,
        resetConnectionProvider = ConnectivityShared.resetConnectionProvider,
        deviceInformationProvider = ConnectivityShared.deviceInformationProvider,
        deviceConfigurationProvider = ConnectivityShared.deviceConfigurationProvider,
        firmwareInformationProvider = ConnectivityShared.firmwareInformationProvider,
        nextSyncIntervalProvider = nextSyncIntervalProvider,
        fitnessDataProvider = ConnectivityShared.fitnessDataProvider,
        fitnessDataUploader = uploadFitnessDataHandler,
        ingestionServiceUploadQueueContainer = ingestionServiceUploadQueue,
        localComputePersistQueueContainer = localComputePersistQueue,
        syncEventOrchestrator = fitnessSyncEventOrchestrator,
        metricsRecorder = metricsRecorder,
        logger = logger,
        dataPipelineDiagnostics = diagnostics,
        shouldRecordRawFitnessDiagnostics = shouldLogRawFitnessDataToDiagnostics
    )


}
