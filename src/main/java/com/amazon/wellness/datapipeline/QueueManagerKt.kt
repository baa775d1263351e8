/*
 * Declares the data pipeline's Manifest. Its initialize step fills the shared
 * SharedQueues.queueManager deferred with a QueueManager built from the initialization context,
 * locking on that deferred. Its React Native hook returns a DataPipelineReactNativePackage.
 */
@file:JvmName("QueueManagerKt")

package com.amazon.wellness.datapipeline

import com.amazon.wellness.platform.manifest.InitializationParameters
import com.amazon.wellness.platform.manifest.Manifest
import com.amazon.wellness.platform.manifest.ReactNativePackageParameters
import kotlinx.coroutines.CoroutineScope

private const val processedFitnessDataQueueName = "ProcessedFitnessDataQueue"
private const val syncActivityQueueName = "SyncActivityQueue"

/**
 * The [Manifest] for the data pipeline.
 * Its native initialization creates the [QueueManager] and hands it to [SharedQueues] once.
 */
val dataPipelineManifest: Manifest = Manifest(
    name = "dataPipelineManifest",
    initialize = {
            parameters: InitializationParameters,
            scope: CoroutineScope,
        ->
        val queueManager = SharedQueues.queueManager
        synchronized(queueManager) {
            // Checking under the lock stops repeated or concurrent initialize calls from building
            // a second QueueManager and its queues.
            if (!queueManager.isCompleted) {
                try {
                    queueManager.complete(QueueManager(parameters.context))
                } catch (e: Throwable) {
                    // A constructor failure also completes the deferred, so later initialize calls
                    // skip construction instead of retrying.
                    queueManager.completeExceptionally(e)
                }
            }
        }
    },

    createReactNativePackage = {parameters: ReactNativePackageParameters -> DataPipelineReactNativePackage()},
)
