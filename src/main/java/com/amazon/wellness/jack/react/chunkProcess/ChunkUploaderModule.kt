/*
 * Bridges React Native calls to per-file chunk processors and reports their outcomes back to JS.
 * startUpload builds an uploader and a FileChunkProcessor keyed by local file path, then starts
 * it. stopUpload and abortUpload find that processor, mark the path as finishing and tell it to
 * finish or abort. The processor later calls onComplete, which clears both maps and emits a
 * ChunkUploaderStatus event through sendEvent. Each failure path rejects the promise with a
 * ChunkProcessState name and records a one-count metric under that name, using metrics that
 * verifyMetrics creates lazily.
 */
package com.amazon.wellness.jack.react.chunkProcess

import com.amazon.wellness.jack.communication.S3ChunkUploader
import com.amazon.wellness.jack.communication.S3Uploader
import com.amazon.wellness.jack.react.data.ChunkUploaderUploadSettings
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule

private const val EVENT_NAME = "ChunkUploaderStatus"
private const val TAG = "JackChunkUploaderModule"

internal class ChunkUploaderModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext), ChunkProcessCallBack {
    /**
     * Replaced on every startUpload call; each FileChunkProcessor is handed whichever uploader was
     * current when it was built.
     */
    var s3Uploader: S3Uploader? = null
    /**
     * Public and nullable so it can be assigned from outside; verifyMetrics keeps an assigned
     * value and creates one only while this is null.
     */
    var metrics: ServiceMetrics? = null

    /**
     * An entry lives from startUpload until onComplete, and while it exists a second start for the
     * same path is refused.
     */
    private var chunksProcessors = HashMap<String, FileChunkProcessor>()
    /**
     * Used as a set (each value equals its key) of paths whose stop or abort was accepted but
     * whose onComplete has not arrived.
     */
    private var chunksCompletePaths = HashMap<String, String>()

    override fun getName(): String = "ChunkUploader"

    /**
     * Start uploading a new file
     * @param uploadSettings - See [ChunkUploaderUploadSettings.fromReact]
     */
    @ReactMethod
    fun startUpload(uploadSettings: ReadableMap, promise: Promise) {
        // Must run before safeRun, because both the uploader construction and safeRun's catch
        // blocks dereference metrics with !!.
        verifyMetrics()
        // safeRun is inline, so the return statements inside this block exit startUpload itself.
        safeRun("startUpload", promise) {
            // An IllegalArgumentException thrown anywhere in this block is reported as
            // FAILED_INVALID_INPUT_CONFIG, and any other exception is reported as FAILED_GENERAL.
            val chunkUploaderUploadSettings = ChunkUploaderUploadSettings.fromReact(uploadSettings)
            s3Uploader =
                S3ChunkUploader(
                    chunkUploaderUploadSettings.cloudStorageCredentials,
                    metrics!!,
                    reactApplicationContext
                )

            val filePath = chunkUploaderUploadSettings.localFilePath
            AxleLog.info(
                TAG,
                "startUploading filePath:$filePath, chunkSize:${chunkUploaderUploadSettings.maxChunkSize}"
            )
            // Example: startUpload for /a.mp4 twice with no onComplete in between; the second call
            // is rejected with FAILED_DUP_REQUEST_TO_START_CHUNKING, and the first processor is
            // left untouched.
            if (chunksProcessors.containsKey(filePath)) {
                AxleLog.error(
                    TAG,
                    "Can't start chunking and uploading the same file, before the previous one finished. filePath:$filePath"
                )
                val message =
                    ChunkProcessState.FAILED_DUP_REQUEST_TO_START_CHUNKING.toString()
                val serviceMetrics = metrics!!
                val metricsClient = serviceMetrics.metrics
                val event = metricsClient.createMetricEvent(serviceMetrics.serviceName, "startUpload")
                try {
                    event.addCounter(ChunkProcessState.FAILED_DUP_REQUEST_TO_START_CHUNKING.name, 1.0)
                } finally {
                    // Recording in finally sends the event even if adding the counter throws;
                    // every metric in this class follows this pattern.
                    metricsClient.recordMetric(event, null)
                }
                promise.reject(message, Exception(message))
                return
            }
            val fileProcessor = FileChunkProcessor(
                chunkUploaderUploadSettings,
                s3Uploader!!,
                metrics!!,
                this
            )
            // Registered before starting, so a completion callback, whenever it arrives, finds and
            // removes this entry.
            chunksProcessors[filePath] = fileProcessor
            fileProcessor.startChunkingFile()

            val serviceMetrics = metrics!!
            val metricsClient = serviceMetrics.metrics
            val event = metricsClient.createMetricEvent(serviceMetrics.serviceName, "startUpload")
            try {
                event.addCounter("StartUpload", 1.0)
            } finally {
                metricsClient.recordMetric(event, null)
            }
            // true only means chunking started; the final outcome arrives later as an event.
            promise.resolve(true)
            return
        }
    }

    /**
     * Checks chunksCompletePaths, not chunksProcessors. When a stop or abort for the path is
     * pending, it logs, counts FAILED_FINISH_IS_IN_PROGRESS under metricName, rejects and returns
     * true. Otherwise it returns false without settling the promise, so the caller must settle it.
     */
    private fun rejectIfProcessorExists(
        filePath: String,
        logOnReject: String,
        metricName: String,
        promise: Promise
    ): Boolean {
        if (chunksCompletePaths.containsKey(filePath)) {
            AxleLog.info(
                TAG,
                logOnReject
            )
            val message =
                ChunkProcessState.FAILED_FINISH_IS_IN_PROGRESS.toString()
            verifyMetrics()
            val serviceMetrics = metrics!!
            val metricsClient = serviceMetrics.metrics
            val event = metricsClient.createMetricEvent(serviceMetrics.serviceName, metricName)
            try {
                event.addCounter(ChunkProcessState.FAILED_FINISH_IS_IN_PROGRESS.name, 1.0)
            } finally {
                metricsClient.recordMetric(event, null)
            }
            promise.reject(message, Exception(message))
            return true
        }
        return false
    }

    /**
     * The meaning of the MetricOptions flag is not stated here.
     */
    private fun verifyMetrics() {
        if (metrics == null) metrics = createServiceMetrics(reactApplicationContext,
            "AxleAppJack",
            MetricOptions(true))
    }

    /**
     * The IllegalArgumentException clause must stay first; as a subclass of Exception, it would
     * otherwise be caught by the general clause.
     */
    private inline fun safeRun(funcName: String, promise: Promise, func: () -> Unit) {
        try {
            func()
        } catch (e: IllegalArgumentException) {
            AxleLog.error(TAG, "uploadSettings are invalid / missing 1 or more attributes", e)
            val message =
                ChunkProcessState.FAILED_INVALID_INPUT_CONFIG.toString()
            val serviceMetrics = metrics!!
            val metricsClient = serviceMetrics.metrics
            val event = metricsClient.createMetricEvent(serviceMetrics.serviceName, funcName)
            try {
                event.addCounter(ChunkProcessState.FAILED_INVALID_INPUT_CONFIG.name, 1.0)
            } finally {
                metricsClient.recordMetric(event, null)
            }
            promise.reject(message, Exception(message))

        } catch (e: Exception) {
            AxleLog.error(TAG, "Failed to init ChunkUploaderModule", e)
            val message =
                ChunkProcessState.FAILED_GENERAL.toString()
            val serviceMetrics = metrics!!
            val metricsClient = serviceMetrics.metrics
            val event = metricsClient.createMetricEvent(serviceMetrics.serviceName, funcName)
            try {
                event.addCounter(ChunkProcessState.FAILED_GENERAL.name, 1.0)
            } finally {
                metricsClient.recordMetric(event, null)
            }
            promise.reject(message, Exception(message))
        }
    }

    /**
     * Emits SUCCESS_CHUNKING with a fixed key and the caller's id in data. No processor or map is
     * consulted, and the promise always resolves true.
     */
    @ReactMethod
    fun reportUploadComplete(
        id: String,
        promise: Promise
    ) {
        this.sendEvent(
            ChunkProcessState.SUCCESS_CHUNKING,
            "UsingKinesisStream/noFile",
            "Report upload complete",
            mapOf(Pair("id", id))
        )
        promise.resolve(true)
    }

    @ReactMethod
    fun stopUpload(filePath: String, promise: Promise) {
        AxleLog.info(TAG, "stopUpload filePath:$filePath")
        if (rejectIfProcessorExists(
                filePath,
                "Already got a 'finish upload event' for $filePath",
                "stopUpload",
                promise
            )
        ) {
            return
        }

        // Reaching this point means no stop or abort is pending for the path.
        val fileProcessor = chunksProcessors[filePath]
        if (fileProcessor != null) {
            // Marked before fileCompleted, so a completion reported during or after that call is
            // counted under fileProcessComplete and clears the mark. The promise resolves before
            // the upload actually finishes.
            chunksCompletePaths[filePath] = filePath
            fileProcessor.fileCompleted()
            promise.resolve(true)
        } else {
            AxleLog.error(
                TAG,
                "stopUpload couldn't find exiting file processor for file:$filePath"
            )
            val message = ChunkProcessState.FAILED_CHUNK_PROCESSOR_DOESNT_EXIST

            verifyMetrics()
            val serviceMetrics = metrics!!
            val metricsClient = serviceMetrics.metrics
            val event = metricsClient.createMetricEvent(serviceMetrics.serviceName, "stopUpload")
            try {
                event.addCounter(ChunkProcessState.FAILED_CHUNK_PROCESSOR_DOESNT_EXIST.name, 1.0)
            } finally {
                metricsClient.recordMetric(event, null)
            }
            AxleLog.error(TAG, "stopUpload Rejecting promise")
            promise.reject(message.toString(), Exception(message.toString()))
        }
    }

    @ReactMethod
    fun setVideoDuration(filePath: String, videoDuration: Double, promise: Promise) {
        AxleLog.debug(TAG, "Set duration of $filePath to $videoDuration")
        val fileProcessor = chunksProcessors[filePath]
        // With no processor for the path, nothing happens, yet the promise still resolves with
        // null.
        fileProcessor?.setVideoDuration(videoDuration)
        promise.resolve(null)
    }

    @ReactMethod
    fun abortUpload(filePath: String, promise: Promise) {
        AxleLog.info(TAG, "abortUpload filePath:$filePath")
        if (rejectIfProcessorExists(
                filePath,
                "Already got a 'finish upload event' for $filePath",
                "abortUpload",
                promise
            )
        ) {
            return
        }

        val fileProcessor = chunksProcessors[filePath]
        if (fileProcessor != null) {
            // Same ordering as stopUpload, but the processor is told to abort; later stops or
            // aborts for this path are rejected until onComplete runs.
            chunksCompletePaths[filePath] = filePath
            fileProcessor.fileAborted()
            promise.resolve(true)
        } else {
            AxleLog.error(
                TAG,
                "abortUpload couldn't find exiting file processor for file:$filePath"
            )
            val message = ChunkProcessState.FAILED_CHUNK_PROCESSOR_DOESNT_EXIST

            verifyMetrics()
            val serviceMetrics = metrics!!
            val metricsClient = serviceMetrics.metrics
            val event = metricsClient.createMetricEvent(serviceMetrics.serviceName, "abortUpload")
            try {
                event.addCounter(ChunkProcessState.FAILED_CHUNK_PROCESSOR_DOESNT_EXIST.name, 1.0)
            } finally {
                metricsClient.recordMetric(event, null)
            }
            promise.reject(message.toString(), Exception(message.toString()))
        }
    }

    /**
     * Clearing both maps lets a new startUpload for this path be accepted. JS receives the result
     * whether or not a stop or abort had been requested.
     */
    override fun onComplete(
        filePath: String,
        state: ChunkProcessState,
        message: String,
        data: Map<String, Any>
    ) {
        AxleLog.info(TAG, "onComplete filePath:$filePath  state:$state")
        // Null means the processor ended without an accepted stopUpload or abortUpload, so no
        // fileProcessComplete metric is recorded.
        val filePathRemoved = chunksCompletePaths.remove(filePath)
        chunksProcessors.remove(filePath)
        if (filePathRemoved != null) {
            verifyMetrics()
            val serviceMetrics = metrics!!
            val metricsClient = serviceMetrics.metrics
            val event = metricsClient.createMetricEvent(serviceMetrics.serviceName, "fileProcessComplete")
            try {
                event.addCounter(state.name, 1.0)
            } finally {
                metricsClient.recordMetric(event, null)
            }
            sendEvent(state, filePath, message, data)
        } else {
            sendEvent(state, filePath, message, data)
        }
    }


    /**
     * status carries the state's enum name, and key carries the file path, which lets JS match the
     * event to its upload.
     */
    fun sendEvent(    state: ChunkProcessState,
                      filePath: String, message: String, data: Map<String,Any>) {
        val map = hashMapOf("key" to filePath, "message" to message, "status" to state.toString(), "data" to data)
        // Values in data must be types that makeNativeMap can convert for the bridge.
        val event: WritableNativeMap = Arguments.makeNativeMap(map)
        AxleLog.info(TAG, "Sending event to ReactNative using emitter with params: $map")
        reactApplicationContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(EVENT_NAME, event)
    }

}
