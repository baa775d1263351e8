package com.amazon.sentiment.hds

import android.content.Context

import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.SessionPersistor
import com.amazon.wellness.datapipeline.ProcessorInput
import com.amazon.wellness.datapipeline.ProcessorResult
import com.amazon.wellness.datapipeline.QueueMessageContainer
import com.amazon.wellness.datapipeline.QueueMessageMetadata
import com.amazon.wellness.datapipeline.VBMSessionItem
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.CompletableDeferred
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.async
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withTimeout
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.TimeoutCancellationException

/**
 * React Native module that serializes queued VBM sessions and emits them to the JS layer for upload to HDS.
 *
 * The upload results are reported back through [eventProcessed].
 */
class HdsUploadQueueManager(private val reactContext: ReactApplicationContext):
    ReactContextBaseJavaModule(reactContext),
    LifecycleEventListener {

    companion object {
        /**
         * Count for the first upload attempt of a message.
         */
        private const val FIRST_ATTEMPT_COUNT: Int = 1

        /**
         * Timeout for the upload attempt.
         */
        private const val UPLOAD_TIMEOUT_MILLIS: Int = 25000

        /**
         * The processingState variable tracks the processing state of a session that is currently being uploaded.
         * We need to store deferred in a variable in order to complete it later in [eventProcessed].
         */
        var processingState: CompletableDeferred<ProcessorResult>? = null

        private val mapper = jacksonObjectMapper()

        /**
         * Completed with the React context once the host resumes; awaited before each upload attempt.
         */
        var reactContextDeferred: CompletableDeferred<ReactApplicationContext> = CompletableDeferred()
            private set

        /**
         * Message processor for the queue.
         */
        var messageProcessor: suspend (ProcessorInput<VBMSessionItem>) -> (ProcessorResult) = messageProcessor@{ processorInput ->
            val uploadMetadata = processorInput.batch.first().metadata
            // Stored attempts count earlier tries, so adding one gives this try's number; for
            // example, attempts=0 is logged as 1/20.
            val uploadAttemptCount = uploadMetadata.attempts + FIRST_ATTEMPT_COUNT
            val sessionId = processorInput.batch.first().content.sessionId

            Logger.d("HdsUploadQueueManager", "Uploading session, sessionId=${sessionId}, " +
                "attempts=${uploadAttemptCount}/20")
            try {
                Logger.d("HdsUploadQueueManager", "Waiting for React context to be initialized")
                // Suspends until onHostResume supplies the context; uploads queued before the app
                // first resumes wait here, and this wait does not count toward the upload timeout.
                val context: ReactApplicationContext = reactContextDeferred.await()
                Logger.d("HdsUploadQueueManager", "React context is initialized")

                // First check that there is still a local instance of the session (i.e. didn't get deleted
                // by the user).
                val localSessionExists = sessionId != null && SessionPersistor
                    .getInstance(context)
                    .read(sessionId) != null
                if (!localSessionExists) {
                    /**
                     * Terminate the upload by reporting a failure that stops further processing of the message.
                     */
                    Logger.e("HdsUploadQueueManager", "Terminating upload because the local session is already " +
                        "deleted by the user, reporting a ProcessorResult.PermanentFailure to the queue, " +
                        "sessionId=${sessionId}, attempts=${uploadAttemptCount}/20")
                    // The message id goes in the third argument and the retry set stays empty, so
                    // this session is not retried; it is the opposite of the timeout path below.
                    return@messageProcessor ProcessorResult.Failure(
                        RuntimeException(),
                        emptySet(),
                        setOf(processorInput.batch.first().id)
                    )
                }

                // Instantiate a new emitter for each upload attempt.
                val uploadEmitter = VBMQueueManagerEmitter(context)

                // Emit metrics for the time it took to enqueue to the first upload attempt and the time it took to enqueue to the current attempt.
                emitEnqueueToUploadAttemptLatencyMetric(uploadMetadata)

                // The upload should complete within [UPLOAD_TIMEOUT_MILLIS].
                return@messageProcessor withTimeout(UPLOAD_TIMEOUT_MILLIS.toLong()) {
                    val uploadResult = CompletableDeferred<ProcessorResult>()
                    // The whole batch is serialized as one JSON array and sent in a single emit.
                    uploadEmitter.emit(mapper.writeValueAsString(processorInput.batch))
                    // Published only after the batch has been emitted; eventProcessed completes
                    // whichever deferred is stored here, and it is what the await below resumes
                    // on.
                    processingState = uploadResult
                    uploadResult.await().also {
                        instrumentUpload(it, processorInput.batch.first())
                    }
                }

            } catch (e: TimeoutCancellationException) {
                // Report every message of the batch as failed.
                Logger.e("HdsUploadQueueManager", "Upload for session timed out after " +
                    "${UPLOAD_TIMEOUT_MILLIS}ms. The session may upload successfully past the timeout window, " +
                    "but we are treating it as a failure; sessionId=${sessionId}, " +
                    "attempts=${uploadAttemptCount}/20")
                Metrics.recordError(MetricMethod.HDS_UPLOAD, MetricErrorName.HDS_UPLOAD_ATTEMPT_FAILED_TIMEOUT)
                // Every message id in the batch goes into the retry set, even though the JS side
                // may still finish the upload after this point.
                val messageIdsToRetry = processorInput.batch.map { it.id }.toSet()
                return@messageProcessor ProcessorResult.Failure(
                    e,
                    messageIdsToRetry,
                    emptySet()
                )
            }
        }
            private set

        /**
         * Emit metrics for the latency of an upload: the enqueue-to-first-attempt latency when the recorded
         * attempts equal [FIRST_ATTEMPT_COUNT], and always the enqueue-to-current-attempt latency.
         */
        private fun emitEnqueueToUploadAttemptLatencyMetric(uploadMetadata: QueueMessageMetadata) {
            // Compares the stored count, not the attempt number computed in messageProcessor; the
            // current-attempt latency below is recorded on every call.
            if (uploadMetadata.attempts == FIRST_ATTEMPT_COUNT) {
                // Emit FIRST attempt.
                val latencyFromEnqueueToFirstUploadAttempt = System.currentTimeMillis() -
                    uploadMetadata.created.time
                Metrics.recordTimer(MetricMethod.HDS_UPLOAD,
                    MetricTimerName.HDS_UPLOAD_FROM_ENQUEUE_TO_FIRST_UPLOAD_ATTEMPT_MS,
                    latencyFromEnqueueToFirstUploadAttempt.toDouble())
            }
            // Emit CURRENT attempt.
            val latencyFromEnqueueToCurrentUploadAttempt = System.currentTimeMillis() -
                uploadMetadata.lastProcessed.time
            Metrics.recordTimer(MetricMethod.HDS_UPLOAD,
                MetricTimerName.HDS_UPLOAD_FROM_ENQUEUE_TO_UPLOAD_ATTEMPT_MS,
                latencyFromEnqueueToCurrentUploadAttempt.toDouble()
            )
        }

        /**
         * Helper for collecting metrics for a given upload.
         */
        fun instrumentUpload(uploadResult: ProcessorResult, uploadItem: QueueMessageContainer<VBMSessionItem>) {
            val uploadAttemptCount = uploadItem.metadata.attempts + FIRST_ATTEMPT_COUNT
            val sessionId = uploadItem.content.sessionId

            // Collect metrics.
            if (uploadResult is ProcessorResult.Success) {
                // Measured from the original enqueue time, so it includes every earlier attempt
                // and the time between them.
                val e2eTime = System.currentTimeMillis() - uploadItem.metadata.created.time
                Logger.d("HdsUploadQueueManager", "Uploaded session successfully, session=${sessionId}, " +
                    "attempts=${uploadAttemptCount}/20, fromEnqueueToSuccessTime=" +
                    "[${getHumanReadableTime(e2eTime)}]")
                // Success metrics.
                Metrics.recordSuccess(MetricMethod.HDS_UPLOAD, MetricFailureName.HDS_UPLOAD_QUEUE_ITEM_FAILURE)
                // The stored attempts equal the number of tries that came before this successful
                // one.
                Metrics.recordCounter(MetricMethod.HDS_UPLOAD,
                    MetricCounterName.HDS_UPLOAD_RETRIES_BEFORE_SUCCESS_COUNT,
                    uploadItem.metadata.attempts.toDouble())
                Metrics.recordTimer(MetricMethod.HDS_UPLOAD,
                    MetricTimerName.HDS_UPLOAD_FROM_ENQUEUE_TO_SUCCESS_MS, e2eTime.toDouble())
                // 20 matches the attempt limit printed in the log lines; a success here counts as
                // a success for the last-attempt metric.
                if (uploadAttemptCount == 20) {
                    Metrics.recordSuccess(MetricMethod.HDS_UPLOAD,
                        MetricFailureName.HDS_UPLOAD_LAST_ATTEMPT_FAILURE)
                }
                if (uploadAttemptCount == FIRST_ATTEMPT_COUNT) {
                    Metrics.recordSuccess(MetricMethod.HDS_UPLOAD,
                        MetricFailureName.HDS_UPLOAD_FIRST_ATTEMPT_FAILURE)
                }
            } else {
                // Failed attempt.
                Logger.e("HdsUploadQueueManager", "Failed to upload session, session=${sessionId}, " +
                    "attempts=${uploadAttemptCount}/20")
                // Queue-item failure is recorded only on attempt 20; failures on earlier attempts
                // affect only the first-attempt metric.
                if (uploadAttemptCount == 20) {
                    // Failed metrics.
                    Metrics.recordFailure(MetricMethod.HDS_UPLOAD,
                        MetricFailureName.HDS_UPLOAD_QUEUE_ITEM_FAILURE)
                    Metrics.recordFailure(MetricMethod.HDS_UPLOAD,
                        MetricFailureName.HDS_UPLOAD_LAST_ATTEMPT_FAILURE)
                }
                if (uploadAttemptCount == FIRST_ATTEMPT_COUNT) {
                    Metrics.recordFailure(MetricMethod.HDS_UPLOAD,
                        MetricFailureName.HDS_UPLOAD_FIRST_ATTEMPT_FAILURE)
                }
            }
        }

        private fun getHumanReadableTime(elapsedTimeMs: Long): String {
            val mins: Long = TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMs)
            // Seconds left over after whole minutes; for example, 125000 ms gives 2 min and 125 -
            // 120 = 5 sec.
            val secs = TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMs) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMs))
            return String.format("%d min, %d sec", mins, secs)
        }

        fun drainQueue(context: Context) {
            Logger.i("HdsUploadQueueManager", "Draining HDS queue by clearing all enqueued sessions")
            // Not awaited: the function returns before clearAll finishes, and any exception stays
            // inside the returned Deferred.
            GlobalScope.async {
                HdsUploadQueue.getInstance(context).clearAll()
            }
        }

        /**
         * Enqueues the given session in the HDS upload queue.
         */
        suspend fun enqueueSession(context: Context, session: VBMSessionItem) {
            Logger.i("HdsUploadQueueManager", "Enqueuing session: sessionId=${session.sessionId}," +
                " subType=${session.sessionSubtype}, utteranceCount=${session.utterances?.size}," +
                " startTime=${session.startTime}")
            // The session is enqueued as a one-element list, so each message holds a single
            // session.
            return HdsUploadQueue.getInstance(context).enqueue(listOf(session))
        }

        /**
         * Attempts to upload all pending sessions to HDS.
         */
        suspend fun uploadAllEnqueuedSessions(context: Context) {
            Logger.i("HdsUploadQueueManager", "Uploading all enqueued sessions")
            // Each batch goes through the current messageProcessor, which can only be replaced
            // from within this companion object.
            return HdsUploadQueue.getInstance(context).processAll {
                this.messageProcessor(it)
            }
        }

        /**
         * Redrives all upload attempts from the DLQ to the upload queue.
         */
        suspend fun redriveDlq(context: Context) {
            Logger.i("HdsUploadQueueManager", "Redriving all failed uploads from the DLQ to the primary queue")
            return HdsUploadQueue.getInstance(context).redriveDlq()
        }
    }

    init {
        this.reactContext.addLifecycleEventListener(this)
    }

    override fun onHostResume() {
        Logger.d("HdsUploadQueueManager", "onHostResume")
        // Locks on the deferred instance current at entry. A completed deferred is swapped for a
        // fresh one so complete() below takes effect, because complete() on an already completed
        // deferred does nothing.
        synchronized(reactContextDeferred) {
            if (reactContextDeferred!!.isCompleted) {
                // If [reactContextDeferred] is already complete, recreate it, this may happen when [onHostResume]
                // was called multiple times.
                reactContextDeferred = CompletableDeferred()
            }
            reactContextDeferred!!.complete(this.reactContext)
            // The listener unregisters itself, so each module instance completes the deferred only
            // on its first resume.
            this.reactContext.removeLifecycleEventListener(this)
        }
    }

    override fun onHostPause() {
        Logger.d("HdsUploadQueueManager", "onHostPause")
    }

    override fun onHostDestroy() {
        Logger.d("HdsUploadQueueManager", "onHostDestroy")
    }

    override fun getName(): String {
        return "HdsUploadQueueManager"
    }

    @ReactMethod
    fun eventProcessed(result: ReadableMap) {
        val iterator = result.keySetIterator()
        val failures = HashSet<String>()
        while (iterator.hasNextKey()) {
            val sessionId = iterator.nextKey()
            // Each value must be a map; a non-map entry throws here before processingState is
            // completed, so the waiting upload ends only by timeout.
            val sessionInfo = result.getMap(sessionId)!!
            when {
                sessionInfo.getString("status") == "SUCCESS" -> {
                    Logger.d("HdsUploadQueueManager", "HDS upload successful. Processing result - $sessionInfo")
                }
                // FAILURE and NO_NETWORK both add the session to failures, which become the retry
                // set of the Failure result.
                sessionInfo.getString("status") == "FAILURE" -> {
                    Logger.e("HdsUploadQueueManager", "HDS upload failed due to HDS errors. Processing result - $sessionInfo")
                    Metrics.recordError(MetricMethod.HDS_UPLOAD, MetricErrorName.HDS_UPLOAD_ATTEMPT_FAILED_HDS)
                    failures.add(sessionId)
                }
                sessionInfo.getString("status") == "NO_NETWORK" -> {
                    Logger.e("HdsUploadQueueManager", "HDS upload failed due to no network. Processing result - $sessionInfo")
                    Metrics.recordError(MetricMethod.HDS_UPLOAD, MetricErrorName.HDS_UPLOAD_ATTEMPT_FAILED_NO_NETWORK)
                    failures.add(sessionId)
                }
                // REJECT and unknown statuses are not added to failures; if they are the only
                // entries, the upload completes as Success.
                sessionInfo.getString("status") == "REJECT" -> {
                    Logger.e("HdsUploadQueueManager", "HDS upload rejected due to insufficient conditions being met. Processing result - $sessionInfo")
                    Metrics.recordError(MetricMethod.HDS_UPLOAD, MetricErrorName.HDS_UPLOAD_ATTEMPT_FAILED_REJECT)
                }
                else -> {
                    Logger.e("HdsUploadQueueManager", "HDS upload failed due to unknown error. Processing result - $sessionInfo")
                    Metrics.recordError(MetricMethod.HDS_UPLOAD, MetricErrorName.HDS_UPLOAD_ATTEMPT_FAILED_UNKNOWN)
                }
            }
        }

        // Null when no upload is waiting, so results that arrive then are only logged and counted.
        // It is cleared after completion so a later event cannot complete an upload that has
        // already finished.
        processingState?.also {
            if (failures.size == 0) {
                it.complete(ProcessorResult.Success)
            } else {
                // We don't have a way to determine the specific failure cause in case of a failed event so
                // a plain RuntimeException is reported
                it.complete(ProcessorResult.Failure(RuntimeException(), failures, emptySet()))
            }
            processingState = null
        }
    }
}
