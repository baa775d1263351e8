/*
 * Runs person detection on incoming frames. Each frame gets a sequential id. If no earlier frame
 * is still being processed, the frame goes to a single-thread pose executor, which runs pose
 * estimation, turns the keypoints into an in-frame decision, reports it through the callback and
 * records the pose result. A shared isProcessing flag is set when a frame is accepted and cleared
 * only when that frame's work ends, so frames arriving in between are recorded as Dropped rather
 * than queued. Every status record goes through a second single-thread executor into the pose
 * tracker, which getSessionInfo exposes with the execution tracker. configure must finish before
 * frames arrive, since it builds the interpreter and runner on the pose executor.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.positioning

import android.content.Context
import android.graphics.Bitmap
import android.os.SystemClock

import com.amazon.wellness.aiwAlgorithms.algorithms.AlgoOrchestratable
import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorExecutionTracker
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning.MsraRunner
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning.PersonDetector
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning.PositioningDebugResults
import com.amazon.wellness.aiwAlgorithms.algorithms.utils.TFLiteUtils
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.TaggedLogger
import com.amazon.wellness.aiwAlgorithms.trackers.CalcVersion
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumInfo
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumStatus
import com.amazon.wellness.aiwAlgorithms.trackers.pose.PoseInvocationTracker
import com.amazon.wellness.aiwAlgorithms.utils.getLatencyMsFromNs
import com.amazon.wellness.aiwAlgorithms.utils.waitOrCancelAndThrow

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * The model and calibration paths are read only when configure calls initModelFile, so changing
 * them later takes effect only on the next configure.
 */
class PositioningOrchestrator(
    val context: Context,
    val callback: PositioningCallback,
    var poseModelPath: String,
    var poseCalibFilePath: String,
) :
    AlgoOrchestratable {

    companion object {
        /**
         * Every PoseInvocationTracker this class creates gets this version, both at construction
         * and in clean.
         */
        val poseCalcVersion = CalcVersion("pose_on_edge_v3_3_9",
            "8e0362cfc970441a233fd557c5b80b45")
    }

    val className = "PositioningOrchestrator"
    /**
     * Key under which the in-frame decision is stored, as the string "true" or "false", in the
     * extra map of each pose result.
     */
    val isInFrameKey = "is_in_frame"

    private val log = TaggedLogger(AlgoLogger.logger, "AiwPositioningOrchestrator")

    /**
     * Assigned only by initModelFile; a frame processed before that throws on access, and the
     * worker catches it and records Error.
     */
    private lateinit var msraRunner: MsraRunner
    /**
     * Held so dispose can close it; it is closed only if it implements AutoCloseable.
     */
    private var poseInterpreter: Any? = null
    private var  positioningCalculator = PersonDetector()

    /**
     * configure, frame inference and dispose all run their model work on this one thread.
     */
    private val poseExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Status records, including Dropped ones queued from the caller's thread, go here rather than
     * behind queued inference.
     */
    private val auxiliaryExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private var poseTracker = PoseInvocationTracker(poseCalcVersion)

    private var orchestratorExecutionTracker = OrchestratorExecutionTracker()

    /**
     * Counts every received frame, dropped or not, so ids stay unique until clean replaces the
     * counter.
     */
    private var numReceivedFrames = AtomicInteger()
    /**
     * True from when a frame is accepted until its worker finishes; it is both the admission gate
     * and what processBlocking waits on.
     */
    private val isProcessing = AtomicBoolean()

    override fun process(imageBuffer: Bitmap, frameTimeMs: Long) {
        // The first frame gets id "1" because incrementAndGet returns the new value.
        val datumId = numReceivedFrames.incrementAndGet().toString()
        orchestratePersonDetection(imageBuffer, datumId, frameTimeMs)
    }

    @Throws(InterruptedException::class)
    fun processBlocking(imageBuffer: Bitmap, frameTime: Long) {
        // Polls every 15 ms until the in-flight frame finishes, so the following process call
        // normally finds the flag clear.
        while (isProcessing.get()) {
            Thread.sleep(15)
        }
        process(imageBuffer, frameTime)
    }

    private fun orchestratePersonDetection (
        imageBuffer: Bitmap,
        datumId: String,
        frameTime: Long
    ) {
        var processedDatumStatus: ProcessedDatumStatus? = null
        val startTimeNs = SystemClock.elapsedRealtimeNanos()

        // getAndSet checks and claims the flag in one atomic step, so of two frames arriving
        // together only one proceeds.
        if (isProcessing.getAndSet(true)) {
            // Drop any frames that are processed before the earlier one are finished
            log.info("Already processing")
            // The flag stays set here because it belongs to the frame still in flight.
            registerProcessedDatum(datumId, frameTime, startTimeNs, ProcessedDatumStatus.Dropped)
            return
        }

        poseExecutor.execute(object : Runnable {
            override fun run() {
                try {
                    // Set before any work and overwritten only in the catch, so it is non-null
                    // when the record is written.
                    processedDatumStatus = ProcessedDatumStatus.Success
                    val person = msraRunner.executeAlgorithm(
                        imageBuffer,
                        frameTime
                    )
                    val isPersonPresent = positioningCalculator.runFramePositioning(person.keyPoints,
                        imageBuffer.width, imageBuffer.height
                    )
                    // The callback runs on the pose executor thread, before the pose result is
                    // stored.
                    callback.onPersonDetectionRun(isPersonPresent)
                        poseTracker.addPoseResults(datumId,
                            person, mapOf(isInFrameKey to isPersonPresent.toString()))
                } catch (e: Exception) {
                    // Exceptions from inference, positioning, the callback or tracking all end
                    // here, so the frame is still registered and the flag still cleared.
                    processedDatumStatus = ProcessedDatumStatus.Error
                    log.info("error during processing: $e")
                }

                // Each accepted frame gets exactly one record here, after the try/catch.
                registerProcessedDatum(datumId, frameTime, startTimeNs, processedDatumStatus!!)
                orchestratorExecutionTracker.addExecutionDuration(getLatencyMsFromNs(startTimeNs))
                // Cleared last, so the next frame is admitted only after this one's status and
                // duration have been queued.
                isProcessing.set(false)
            }
        })
    }

    /**
     * Latency is computed when the auxiliary thread runs the task, so it includes waiting time on
     * that executor.
     */
    private fun registerProcessedDatum(
        datumId: String,
        frameTime: Long,
        startTimeNs: Long,
        processedDatumStatus: ProcessedDatumStatus
    ) {
        auxiliaryExecutor.execute(object : Runnable {
            override fun run() {
                poseTracker.addProcessedDatum(
                    ProcessedDatumInfo(
                        datumId,
                        frameTime,
                        getLatencyMsFromNs(startTimeNs),
                        processedDatumStatus,
                        startTimeNs
                    )
                )
            }

        })

    }


    /**
     * Returns the live tracker objects; a later clean swaps in a new poseTracker, so a session
     * taken before clean keeps the old one.
     */
    override fun getSessionInfo(): OrchestratorSession {
        return OrchestratorSession(
            calcNameToTracker = mapOf(
                CalcName.PoseEstimation to poseTracker
            ),
            orchestratorExecutionTracker = orchestratorExecutionTracker
        )
    }

    override fun configure(params: Map<String, Any>) {
        // Falls back to true when the key is missing or holds a non-Boolean, e.g. the string
        // "false" still selects GPU.
        val isUseGpu = params.getOrDefault("isUseTFGpu", true) as? Boolean ?: true
        log.info("Configuring Positioning Orchestrator with use GPU = '$isUseGpu'.")

        // Runs on the pose executor so the interpreter is created on the same thread that later
        // runs inference and closes it.
        val future1 = poseExecutor.submit {
            initModelFile(isUseGpu)
        }
        // The caller blocks up to 8000 ms while waitOrCancelAndThrow waits on the init task, with
        // this message for failure.
        waitOrCancelAndThrow(future1, 8000L, "Failed to init positioning MSRARunner")
    }

    override fun stop() {
        log.info("Stop positioning orchestrator success")
    }

    /**
     * Restarts frame ids at 1 with a fresh tracker; orchestratorExecutionTracker and
     * PersonDetector's stored results are left as they are.
     */
    override fun clean() {
        poseTracker = PoseInvocationTracker(poseCalcVersion)
        numReceivedFrames = AtomicInteger()
    }

    override fun dispose() {
        // Queued behind any pending inference, so the interpreter is closed after queued frames;
        // shutdown still lets already queued tasks run.
        poseExecutor.execute {
            (poseInterpreter as? AutoCloseable)?.close()
            poseInterpreter = null
        }
        poseExecutor.shutdown()
        auxiliaryExecutor.shutdown()
    }

    /**
     * Passes cleanup straight through to PersonDetector.
     */
    fun getStoredPositionResults(cleanup: Boolean): PositioningDebugResults{
        return positioningCalculator.getStoredPositionResults(cleanup)
    }

    fun initModelFile(isUseGpu: Boolean){
        val interpreter = TFLiteUtils.initTflite(isUseGpu, poseModelPath)
        poseInterpreter = interpreter
        // The runner wraps the same interpreter object that dispose later closes.
        msraRunner = MsraRunner(interpreter, poseCalibFilePath)
        log.info("Initialized MSRARunner = '$msraRunner'")
    }
}
