/*
 * Sets up the diagnostics upload pipeline when the class is built. It creates a log uploader and a
 * metrics factory from the context, then a per-user queue of encoded diagnostics log entries
 * backed by SQLite. Next it builds an uploader that takes that queue and the log uploader, and a
 * listener that takes the injected providers and sensor data downloader. Properties initialize in
 * declaration order, so each can use the ones above it. The uploader and the listener get the same
 * queue instance.
 */
package com.amazon.wellness.connectivity

import android.content.Context

import com.amazon.wellness.connectivity.listeners.DiagnosticsDataUploader
import com.amazon.wellness.connectivity.listeners.DiagnosticsListener
import com.amazon.wellness.connectivity.providers.DeviceInformationProvider
import com.amazon.wellness.connectivity.providers.DiagnosticsProvider
import com.amazon.wellness.connectivity.providers.FirmwareInformationProvider
import com.amazon.wellness.connectivity.queue.UserBoundQueueContainer
import com.amazon.wellness.connectivity.telemetry.datacollection.sensordata.SensorDataDownloader
import com.amazon.wellness.datapipeline.BatchSize
import com.amazon.wellness.datapipeline.JacksonQueueMessageSerializer
import com.amazon.wellness.datapipeline.QueueActorConfiguration
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.datapipeline.createQueue
import com.amazon.wellness.platform.logging.LogUploader
import com.amazon.wellness.platform.metrics.Metrics
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createMetrics
import com.fasterxml.jackson.core.type.TypeReference

import java.util.concurrent.TimeUnit

/**
 * The same name is given both to the user-bound container and to the SQLite queue configuration it
 * creates.
 */
private const val DIAGNOSTICS_DATA_UPLOAD_QUEUE_NAME = "DiagnosticsDataUploadQueue"

class DiagnosticsManager(private val context: Context,
                        private val sensorDataCollector: SensorDataDownloader,
                        private val diagnosticsProvider: DiagnosticsProvider,
                        private val deviceInformationProvider: DeviceInformationProvider,
                        private val firmwareInformationProvider: FirmwareInformationProvider,
                        private val connectivityLogger: Logger) {

    /**
     * Taking applicationContext keeps the uploader from holding on to a shorter-lived context
     * passed in.
     */
    val logUploader = LogUploader(context.applicationContext)
    val metricsFactory = createMetrics(this.context, ConnectivityShared.metricOptions)

    // Queue Infra
    val queueMetrics = ServiceMetrics(metricsFactory, "DiagnosticsDataUploader")
    /**
     * The anonymous TypeReference subclass keeps the full generic type at runtime, so Jackson can
     * rebuild the nested EncodedDiagnosticsLogInfo payload despite type erasure.
     */
    val encodedDiagnosticsDataSerializer = JacksonQueueMessageSerializer(object : TypeReference<QueueMessageContainer<DiagnosticsListener.EncodedDiagnosticsLogInfo>>() {})
    /**
     * The lambda builds a queue for a given user context, with batches of 25 and a second setting
     * of one hour as 3,600,000 ms, which fits in an Int.
     */
    val diagnosticsDataUploadQueue = UserBoundQueueContainer(DIAGNOSTICS_DATA_UPLOAD_QUEUE_NAME, context, ConnectivityShared.connectivityLogger, metricsFactory, { userContext -> createQueue(QueueActorConfiguration.SQLiteQueueActorConfiguration(
        DIAGNOSTICS_DATA_UPLOAD_QUEUE_NAME,
        queueMetrics,
        encodedDiagnosticsDataSerializer,
        BatchSize.StaticAmount(25),
        TimeUnit.HOURS.toMillis(1).toInt()), userContext) })

    // Uploader Client
    val uploadMetrics = ServiceMetrics(metricsFactory, "DiagnosticsDataUploader")
    /**
     * This is the same queue instance the listener receives below.
     */
    val diagnosticsDataUploader = DiagnosticsDataUploader(diagnosticsDataUploadQueue, logUploader, ConnectivityShared.connectivityLogger, uploadMetrics)

    // Diagnostics Listener
    val diagnosticsListener = DiagnosticsListener(
        diagnosticsDataUploader,
        diagnosticsDataUploadQueue,
        diagnosticsProvider,
        deviceInformationProvider,
        firmwareInformationProvider,
        sensorDataCollector,
        connectivityLogger
    )
}
