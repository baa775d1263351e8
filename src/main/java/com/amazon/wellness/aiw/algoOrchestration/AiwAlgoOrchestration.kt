/*
 * Lets JavaScript drive camera-frame algorithm orchestrators through a React Native native module.
 * activate builds an orchestrator and its metrics helpers and stores them in a tracker under a
 * random UUID. start configures that tracker and subscribes it to camera frames. stop unsubscribes
 * and cleans it and returns a session info id, which reportResultsV2 uses to upload metrics and
 * results and which releaseSessionInfo frees. dispose drops the tracker and is refused unless it
 * is Stopped. Every method that writes idToOrchestrator runs on one single-thread executor, so
 * those writes apply in call order.
 */
package com.amazon.wellness.aiw.algoOrchestration

import com.amazon.vf.camera.cameraManager.CameraComponentManager
import com.amazon.vf.camera.frameProcessing.FrameProcessingManager
import com.amazon.wellness.aiw.algoOrchestration.algoIngestion.S3IngestorV2
import com.amazon.wellness.aiw.algoOrchestration.metrics.toReact
import com.amazon.wellness.aiw.algoOrchestration.metrics.AiwAlgoMetricsRecorderLoader
import com.amazon.wellness.aiw.react.AiwCloudStorageCallbackImplV2
import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.OrchestratorType
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoMetrics
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoMetricsProducerLoader
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private const val TAG = "AiwAlgoOrchestration"
/**
 * Every orchestrator subscribes under this same id, so stop unsubscribes by this id no matter
 * which orchestrator made the subscription.
 */
private const val ORCHESTRATION_SUBSCRIBER_ID = "AiwAlgoOrchestration"
/**
 * Used by activate when the params have no "workoutMode" string, so getString returns null.
 */
private const val DEFAULT_WORKOUT_MODE = "Interactive"

/**
 * The module is exposed to JavaScript under the name returned by getName, and each instance owns
 * its own tracker map and executor.
 */
class AiwAlgoOrchestration(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    var reactContext: ReactApplicationContext = reactContext

    /**
     * Keys are the UUID strings that activate resolves. The map is written only by activate, which
     * inserts, and dispose, which removes, and both run on the executor.
     */
    private var idToOrchestrator: HashMap<String, AiwOrchestratorTracker> = HashMap()

    // Make serial to guarantee in order how user act with SDK.
    private var algoOrchestrationExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mapper: ObjectMapper = jacksonObjectMapper()

    @ReactMethod
    /**
     * @param promise resolved with null
     */
    fun initDebugRenderer(promise: Promise) {
        // Resolves immediately with null and touches no state.
        promise.resolve(null)
    }

    @ReactMethod
    /**
     * @param orchestratorId id for orchestrator
     * @param sessionInfoId
     * @param promise to resolve metrics
     */
    fun getAlgoMetricsSinceStart(
        orchestratorId: String,
        sessionInfoId: String,
        promise: Promise
    ) {
        // This method is not queued on the executor. It reads the map on the calling thread, so it
        // does not wait behind pending activate, start or stop tasks.
        val metrics: AiwAlgoMetrics? = getMetrics(orchestratorId, sessionInfoId)

        if (metrics != null) {
            val orchestrator: AiwOrchestratorTracker? = idToOrchestrator[orchestratorId]

            // Person detection trackers report PoseEstimation calculator metrics. Every other type
            // falls back to RepCount, and so does a tracker that is no longer in the map (a null
            // type).
            val calcName = when (orchestrator?.orchestratorType) {
                OrchestratorType.PersonDetection -> {
                    CalcName.PoseEstimation
                }
                else -> {
                    CalcName.RepCount
                }
            }

            val result: WritableMap = Arguments.createMap()

            result.putMap("orchestratorMetrics", metrics.orchestratorMetrics.toReact())
            // If the metrics have no entry for the chosen calculator, the let yields null and
            // JavaScript receives calculatorMetrics as null.
            result.putMap("calculatorMetrics", metrics.calcNameToMetrics[calcName]?.let {
                it.toReact()
            })

            promise.resolve(result)
        } else {
            logErrorAndReject(
                AlgoOrchestrationStatus.SessionInfoNotAvailable,
                "Failed to get metrics for orchestrator " + orchestratorId,
                promise
            )
        }
    }

    /**
     * @param orchestratorType Type of orchestrator.
     * @param params params for new orchestrator
     * @param promise to resolve activation status
     */
    @ReactMethod
    fun activate(orchestratorType: String, params: ReadableMap, promise: Promise) {
        // Work is queued so it runs in order with start, stop and dispose calls. The promise
        // resolves with the new tracker's id.
        algoOrchestrationExecutor.execute {
            try {
                // Create new instance of the orchestrator
                // Pass right parameters to orchestrator constructor
                AxleLog.info(
                    TAG, "Try to activate orchestrator " + orchestratorType
                            + ", params: " + params
                )
                // If building the orchestrator, the producer or the recorder throws, the catch
                // rejects with Failure. The same happens when OrchestratorType.valueOf gets an
                // unknown name. In all these cases nothing has been added to the map yet.
                val algoOrchestrator = getOrchestrator(
                    orchestratorType,
                    params,
                    reactContext
                )

                val metricsProducer = AiwAlgoMetricsProducerLoader
                    .getMetricsProducer(orchestratorType)
                val metricsRecorder = AiwAlgoMetricsRecorderLoader.getMetricsRecorder(
                    orchestratorType,
                    params.getString("workoutMode") ?: DEFAULT_WORKOUT_MODE,
                    reactContext
                )

                // Generate random id for this orchestrator
                val sessionId: String = UUID.randomUUID().toString()
                // The value named sessionId here is the orchestratorId that every other method
                // takes. The tracker starts in Initialized, which start accepts and stop treats as
                // not started.
                idToOrchestrator[sessionId] = AiwOrchestratorTracker(
                    orchestrator = algoOrchestrator,
                    orchestratorType = OrchestratorType.valueOf(orchestratorType),
                    status = OrchestratorState.Initialized,
                    metricsProducer = metricsProducer,
                    metricsRecorder = metricsRecorder
                )

                promise.resolve(sessionId)
            } catch (ex: Exception) {
                logErrorAndReject(
                    AlgoOrchestrationStatus.Failure,
                    "Failed to activate orchestration, error:" + ex.message,
                    promise
                )
            }
        }
    }

    private fun getCamFrameManager(): FrameProcessingManager {
        // The camera manager singleton is read on every call, so a frame manager that appears
        // later is picked up by the next start or stop.
        val cameraManager = CameraComponentManager.managerInstance
        val frameManger = cameraManager.frameProcessingManager
        // frameProcessingManager can be null; throwing here lets the calling task's catch reject
        // the promise.
        return if (frameManger == null) {
            throw IllegalStateException("Can't get camera frameProcessingManager")
        } else {
            frameManger
        }
    }

    /**
     * @param orchestratorId orchestrator for which start
     * @param params start params
     * @param promise to resolve start status
     */
    @ReactMethod
    fun start(orchestratorId: String, params: ReadableMap, promise: Promise) {
        algoOrchestrationExecutor.execute {
            try {
                AxleLog.info(
                    TAG,
                    "Try to start orchestrator " + orchestratorId + ", params: $params"
                )
                // The lookup happens on the executor thread, so an activate queued earlier has
                // already stored its tracker by now.
                val orchestrator = idToOrchestrator[orchestratorId]
                if (orchestrator == null) {
                    logErrorAndReject(
                        AlgoOrchestrationStatus.OrchestratorNotFound,
                        "Orchestrator " + orchestratorId + " is not activated",
                        promise
                    )
                    return@execute
                }
                // Only Started is refused. A Stopped tracker can be started again, and it is
                // reconfigured and resubscribed below.
                if (orchestrator.status === OrchestratorState.Started) {
                    logErrorAndReject(
                        AlgoOrchestrationStatus.OrchestratorStarted,
                        "Orchestrator " + orchestratorId + " has already started",
                        promise
                    )
                    return@execute
                }

                // The JavaScript params are copied into a mutable map so the extra delegate key
                // can be added.
                val parameters : MutableMap<String, Any> = params.toHashMap()

                // When a benchmark processor is set globally, its name is put under
                // forceTFLDelegate and replaces any value with that key from JavaScript.
                AiwBenchmarkModel.algoProcessor?.let {
                    parameters.put("forceTFLDelegate", it.name)
                }
                // Configuration comes before subscribing, so the first delivered frame already
                // sees the new parameters.
                orchestrator.orchestrator.configure(parameters)
                // Each camera frame arrives as (bitmap, timestamp)
                getCamFrameManager()
                    .subscribe(ORCHESTRATION_SUBSCRIBER_ID) { (bitmap, timestamp) ->
                        orchestrator.orchestrator.process(
                            bitmap,
                            timestamp
                        )
                    }
                // Status changes only after the subscription succeeds. If getCamFrameManager or
                // subscribe throws, the tracker keeps its old status and the promise is rejected,
                // although configure has already run.
                orchestrator.status = OrchestratorState.Started
                promise.resolve(AlgoOrchestrationStatus.Success.toString())
            } catch (ex: Exception) {
                logErrorAndReject(
                    AlgoOrchestrationStatus.Failure,
                    "Failed to start orchestrator " + orchestratorId + ": " +
                            ex.message,
                    promise
                )
            }
        }
    }

    /**
     * @param orchestratorId for which stop
     * @param params stop params
     * @param promise to resolve stop status
     */
    @ReactMethod
    fun stop(
        orchestratorId: String,
        params: ReadableMap,
        promise: Promise
    ) {
        // An exception from getCamFrameManager, stop or clean is caught by the outer try and
        // rejects the promise.
        algoOrchestrationExecutor.execute {
            try {
            // An exception from getCamFrameManager, stop or clean is caught by the outer try,
            // which rejects the promise.
            AxleLog.info(
                TAG, "Try to stop orchestrator " + orchestratorId
                        + ", params: " + params
            )
            val orchestrator = idToOrchestrator[orchestratorId]
            if (orchestrator == null) {
                logErrorAndReject(
                    AlgoOrchestrationStatus.OrchestratorNotFound,
                    "Orchestrator " + orchestratorId + " is not activated",
                    promise
                )
                return@execute
            }

            // Both Initialized and Stopped trackers take this branch. It resolves rather than
            // rejects, so calling stop twice is harmless to the caller.
            if (orchestrator.status !== OrchestratorState.Started) {
                AxleLog.info(
                    TAG,
                    "Orchestrator " + orchestratorId + " was not started"
                )
                // Resolve with empty String in case if orchestrator was not started
                promise.resolve("")
                return@execute
            }

            // Frames are unsubscribed first, so no frame reaches the orchestrator while it is
            // being stopped and cleaned.
            getCamFrameManager().unsubscribe(ORCHESTRATION_SUBSCRIBER_ID)
            // The tracker's stop yields the session info id that getMetrics, reportResultsV2 and
            // releaseSessionInfo later take.
            val sessionInfoId: String = orchestrator.stop()
            AxleLog.info(
                TAG,
                "Stopped orchestrator, [sessionId=$sessionInfoId]"
            )

            // Status is set before clean. If clean throws, the promise is rejected but the tracker
            // is already Stopped, so dispose will still accept it.
            orchestrator.status = OrchestratorState.Stopped
            AxleLog.info(
                TAG, "Clean orchestrator, [type=" +
                        orchestrator.orchestratorType + "]"
            )

            orchestrator.orchestrator.clean()
            // A metrics failure here only logs a warning. The promise still resolves with the
            // session info id.
            try {
                orchestrator.emitMetrics(orchestrator.getMetrics(sessionInfoId))
            } catch (ex: Exception) {
                AxleLog.warn(
                    TAG,
                    "Metrics are unavailable for orchestrator " + orchestratorId +
                            ", [error=" + ex + "]"
                )
            }
            promise.resolve(sessionInfoId)
            } catch (ex: Exception) {
                logErrorAndReject(
                    AlgoOrchestrationStatus.Failure,
                    "Failed to stop orchestrator " + orchestratorId + ": " +
                            ex.message, promise
                )
            }
        }
    }

    /**
     * @param orchestratorId based on which algorithm need to get metrics
     * @param sessionInfoId for the case if we can have multiple instances activation
     * @return metrics or null in case of errors
     */
    fun getMetrics(orchestratorId: String, sessionInfoId: String): AiwAlgoMetrics? {
        // Both a missing tracker and any exception from the tracker end in null, so callers only
        // learn whether metrics are available.
        return try {
            val orchestratorTracker = idToOrchestrator[orchestratorId]
            if (orchestratorTracker == null) {
                AxleLog.error(
                    TAG, "Orchestrator " + orchestratorId
                            + " is not activated"
                )
                return null
            }
            orchestratorTracker.getMetrics(sessionInfoId)
        } catch (ex: Exception) {
            AxleLog.error(
                TAG, "Failed to get metrics for orchestrator " + orchestratorId +
                        ": " + ex.message
            )
            null
        }
    }

    /**
     * @param orchestratorId for which need to get metrics
     * @param sessionInfoId for which need to get metrics
     * @param params upload params (s3 path, upload sampling...)
     * @param promise for response
     */
    @ReactMethod
    fun reportResultsV2(
        orchestratorId: String,
        sessionInfoId: String,
        params: ReadableMap,
        promise: Promise
    ) {
        algoOrchestrationExecutor.execute {
            try {
                AxleLog.info(
                    TAG,
                    "Try to report orchestrator results (v2), orchestratorId: " +
                            orchestratorId + ", sessionInfoId: " + sessionInfoId + ", params: $params"
                )
                val ots = idToOrchestrator[orchestratorId]
                // Metrics are looked up before the tracker check. For an unknown orchestratorId
                // this logs an error inside getMetrics and returns null, and then the ots check
                // below rejects.
                val metrics = getMetrics(orchestratorId, sessionInfoId)

                if (ots == null) {
                    logErrorAndReject(
                        AlgoOrchestrationStatus.SessionInfoNotAvailable,
                        "Orchestrator " + orchestratorId + " is not activated",
                        promise
                    )
                    return@execute
                }
                if (metrics == null) {
                    logErrorAndReject(
                        AlgoOrchestrationStatus.SessionInfoNotAvailable,
                        "Failed to get metrics for orchestrator " +
                                orchestratorId, promise
                    )
                    return@execute
                }

                // The safe cast turns both a missing entry and a value of another type into null,
                // and both cases reject with SessionInfoNotAvailable.
                val session = ots.idToSessionInfo[sessionInfoId] as? OrchestratorSession?

                if (session == null) {
                    logErrorAndReject(
                        AlgoOrchestrationStatus.SessionInfoNotAvailable,
                        "Session info is not available [orchestratorId=$orchestratorId), " +
                                "sessionInfoId=$sessionInfoId]", promise
                    )
                    return@execute
                }

                val parameters : MutableMap<String, Any> = params.toHashMap()

                // Two separate maps are built from the same params. One is used to construct the
                // ingestor, and the other is passed to both ingest calls.
                val ingestor = S3IngestorV2.fromParams(parameters)
                val ingestParams : MutableMap<String, Any> = params.toHashMap()
                // On success this method never settles the promise itself. The promise goes into a
                // callback that both ingest calls share.
                val callback = AiwCloudStorageCallbackImplV2(promise)

                ingestor.tryToIngestAlgoProcessingMetadata(
                    ingestParams, metrics, session, ots.orchestratorType, callback
                )

                ingestor.tryToIngestCalculatorResults(
                    ingestParams, session, ots.orchestratorType, callback
                )
            } catch (ex: java.lang.Exception) {
                logErrorAndReject(
                    AlgoOrchestrationStatus.Failure,
                    "Failed to report results for orchestrator " + orchestratorId +
                            ": " + ex.message, promise
                )
            }
        }
    }

    /**
     * @param orchestratorId which owns the session info
     * @param sessionInfoId session info to release
     * @param params release params
     * @param promise to resolve releasing status
     */
    @ReactMethod
    fun releaseSessionInfo(
        orchestratorId: String,
        sessionInfoId: String,
        params: ReadableMap,
        promise: Promise
    ) {
        algoOrchestrationExecutor.execute {
            try {
                AxleLog.info(
                    TAG, "Try to release session info, orchestratorId: " +
                            orchestratorId + ", sessionInfoId: " + sessionInfoId +
                            ", params: $params"
                )
                // Only the tracker lookup is checked here. Whether sessionInfoId exists is left to
                // the tracker's releaseSessionInfo, and an exception from it rejects with Failure.
                val orchestrator = idToOrchestrator[orchestratorId]
                if (orchestrator == null) {
                    logErrorAndReject(
                        AlgoOrchestrationStatus.OrchestratorNotFound,
                        "Orchestrator " + orchestratorId + " is not activated",
                        promise
                    )
                    return@execute
                }
                // The tracker stays in the map; only the named session info is released.
                orchestrator.releaseSessionInfo(sessionInfoId)

                promise.resolve(AlgoOrchestrationStatus.Success.toString())
            } catch (ex: Exception) {
                logErrorAndReject(
                    AlgoOrchestrationStatus.Failure,
                    "Failed to dispose orchestrator " + orchestratorId + ": " +
                            ex.message, promise
                )
            }
        }
    }

    /**
     * @param orchestratorId orchestrator to dispose
     * @param promise to resolve dispose status
     */
    @ReactMethod
    fun dispose(orchestratorId: String, promise: Promise) {
        algoOrchestrationExecutor.execute {
            try {
                val orchestrator = idToOrchestrator[orchestratorId]
                if (orchestrator == null) {
                    logErrorAndReject(
                        AlgoOrchestrationStatus.OrchestratorNotFound,
                        "Orchestrator " + orchestratorId + " is not activated",
                        promise
                    )
                    return@execute
                }
                // Initialized and Started trackers are refused, so stop must complete, even if
                // clean threw, before dispose succeeds.
                if (orchestrator.status !== OrchestratorState.Stopped) {
                    logErrorAndReject(
                        AlgoOrchestrationStatus.OrchestratorNotStopped,
                        "Orchestrator " + orchestratorId + " should be stopped before dispose",
                        promise
                    )
                    return@execute
                }
                // Dispose runs before the map entry is removed. If it throws, the entry stays and
                // the promise is rejected, so dispose can be tried again.
                orchestrator.dispose()
                idToOrchestrator.remove(orchestratorId)
                promise.resolve(AlgoOrchestrationStatus.Success.toString())
            } catch (ex: Exception) {
                logErrorAndReject(
                    AlgoOrchestrationStatus.Failure,
                    "Failed to dispose orchestrator " + orchestratorId + ": " +
                            ex.message, promise
                )
            }
        }
    }

    override fun getName(): String {
        // JavaScript looks up this module by this name, so changing it breaks every caller.
        return "AiwAlgoOrchestration"
    }
}
