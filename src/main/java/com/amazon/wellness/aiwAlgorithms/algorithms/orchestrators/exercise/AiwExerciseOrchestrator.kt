/*
 * Runs camera frames through two stages: pose estimation, then rep counting on the key points it
 * finds. Each reported rep goes to the callback. process numbers each frame and hands it to the
 * pose executor, and the pose task passes its key points on to the rep count executor. An atomic
 * busy flag guards each stage, so a frame that arrives while that stage is working is dropped, not
 * queued. Every success, drop or error is written to a per-stage tracker through a third executor.
 * configure must run first, because it builds the two lateinit runners.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise

import android.graphics.Bitmap
import android.os.SystemClock

import com.amazon.wellness.aiwAlgorithms.algorithms.AlgoOrchestratable
import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.algorithms.KeyPoint
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorExecutionTracker
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning.MsraNet.Person
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning.MsraRunner
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount.RepCountNet
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount.RepFlagType
import com.amazon.wellness.aiwAlgorithms.algorithms.utils.TFLiteUtils
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger
import com.amazon.wellness.aiwAlgorithms.trackers.CalcInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.CalcVersion
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumInfo
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumStatus
import com.amazon.wellness.aiwAlgorithms.trackers.exercise.ExerciseInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.pose.PoseInvocationTracker
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AiwExerciseOrchestrator(
    val callback: AiwExerciseCallback,
    val poseModelPath: String,
    var poseCalibFilePath: String,
    val repCountModelPath: String,
) :
    AlgoOrchestratable {
    var className = "AiwExerciseOrchestrator"

    private val log: IAlgoLogger = AlgoLogger.logger

    // One single-thread executor each for pose estimation, rep count and tracker bookkeeping
    private var exerciseAlgoExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var poseAlgoExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Every addProcessedDatum call goes through this executor, so those tracker writes run one at
     * a time off the pose and rep threads.
     */
    private var auxiliaryExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private var exerciseTracker = ExerciseInvocationTracker()
    private var poseTracker = PoseInvocationTracker(CalcVersion())
    /**
     * Collects end-to-end durations, from process entry until rep count finishes.
     */
    private var orchestratorExecutionTracker = OrchestratorExecutionTracker()

    /**
     * The value after incrementing becomes the frame's datum id as text, so the first frame is
     * "1". clean swaps in a new counter, and numbering starts again.
     */
    private var numReceivedFrames = AtomicInteger()
    /**
     * True while a stage has a task in flight. getAndSet(true) returning true means the stage is
     * busy and the frame is dropped.
     */
    private val isProcessingPose = AtomicBoolean()
    private val isProcessingRep = AtomicBoolean()

    /**
     * Set only by initModelFile. Touching these before configure throws inside the worker's try
     * block, so that frame is logged as an Error.
     */
    private lateinit var msraRunner: MsraRunner
    private lateinit var repCountNet: RepCountNet

    /**
     * The as? casts mean a missing or wrongly typed value falls back to the default; isUseTFGpu
     * given as the string "true" still yields true. Calling configure again rebuilds both models.
     */
    override fun configure(params: Map<String, Any>) {
        val exerciseName = params["exerciseName"] as? String ?: "DEFAULT"
        val isUseTFGpu = params["isUseTFGpu"] as? Boolean ?: true
        val forceTFLDelegate = params["forceTFLDelegate"] as? String ?: ""

        log.info(
            "AiwExerciseOrchestrator",
            "Configuring Aiw Exercise Orchestrator with exercise type = '$exerciseName'. Use GPU = '$isUseTFGpu'. Force TFLDeledate = '$forceTFLDelegate'"
        )
        initModelFile(isUseTFGpu, exerciseName, forceTFLDelegate)
        log.info("AiwExerciseOrchestrator", "Configuring Aiw Exercise Orchestrator DONE!")
    }

    override fun process(imageBuffer: Bitmap, frameTimeMs: Long) {
        // The time is taken on entry, so the end-to-end duration recorded after rep count includes
        // the queue time of both stages.
        val beforePreprocessingTimeinMs = SystemClock.uptimeMillis()
        val numFrame = numReceivedFrames.incrementAndGet().toString()
        runPoseEstimation(imageBuffer, numFrame, frameTimeMs, beforePreprocessingTimeinMs)
    }

    fun runPoseEstimation(
        imageBuffer: Bitmap,
        datumId: String,
        frameTime: Long,
        startProcessTime: Long
    ) {
        val startTimeMs = SystemClock.uptimeMillis()

        // Claiming the flag atomically allows at most one pose task in the executor at once; a
        // second frame arriving meanwhile is recorded as Dropped and never runs.
        val prevState = isProcessingPose.getAndSet(true)
        if (prevState) {
            log.debug(
                "AiwAlgoPerformance",
                "[MSRA] is busy with previous frame image. Frame is dropped."
            )
            registerProcessedDatum(
                datumId,
                frameTime,
                startTimeMs,
                ProcessedDatumStatus.Dropped,
                poseTracker
            )
            return
        }

        log.debug("AiwAlgoPerformance", "[MSRA] Frame moved to processing.")
        // The work runs on the pose thread, and process returns at once. The flag stays set until
        // this task ends.
        poseAlgoExecutor.execute {
            try {
                val person: Person = msraRunner.executeAlgorithm(imageBuffer, frameTime)

                registerProcessedDatum(
                    datumId,
                    frameTime,
                    startTimeMs,
                    ProcessedDatumStatus.Success,
                    poseTracker
                )
                // Pose results are stored under the same datum id as the processed-datum record,
                // so the two can be matched.
                poseTracker.addPoseResults(datumId, person)

                // Called on the pose thread while the pose flag is still set. It only claims the
                // rep flag and queues work, so the pose task ends without waiting for the rep
                // count.
                runRepetitionCount(person.keyPoints, datumId, frameTime, startProcessTime)
            } catch (e: Exception) {
                registerProcessedDatum(
                    datumId,
                    frameTime,
                    startTimeMs,
                    ProcessedDatumStatus.Error,
                    poseTracker
                )
                log.error("AiwExerciseOrchestrator", "error during running pose estimation: $e")
                // The flag is reset before rethrowing, so later frames still reach the pose stage.
                isProcessingPose.set(false)
                // Thrown on the executor thread, so it never reaches the caller of process.
                throw AiwRuntimeError("error during running pose estimation: $e")
            }
            isProcessingPose.set(false)
        }
    }

    fun runRepetitionCount(
        keyPoints: List<KeyPoint>,
        datumId: String,
        frameTime: Long,
        startProcessTime: Long
    ) {
        // Start of this stage's own latency; startProcessTime still carries the frame's entry time
        // for the end-to-end figure.
        val startTime = SystemClock.uptimeMillis()

        // Same drop rule as the pose stage: if a rep count is still running, these key points are
        // discarded and recorded as Dropped.
        val prevState = isProcessingRep.getAndSet(true)
        if (prevState) {
            log.debug(
                "AiwAlgoPerformance",
                "[Rep Count] is busy with previous data. Frame positioning is dropped."
            )
            registerProcessedDatum(
                datumId,
                frameTime,
                startTime,
                ProcessedDatumStatus.Dropped,
                exerciseTracker
            )
            return
        }

        exerciseAlgoExecutor.execute {
            try {
                val result =
                    repCountNet.executeAlgorithm(keyPoints, numReceivedFrames.get())
                // Only REP_END_FRAME counts as a new rep; a suppressed end frame, start, mid or
                // none does not.
                val isNewRep = result.repsCountFlagType == RepFlagType.REP_END_FRAME.value
                log.debug(
                    "AiwExerciseOrchestrator",
                    "Rep Count Done. Result = '" + result.numReps + "', is new rep = '" + isNewRep + "'"
                )

                // The callback is only ever called with true, and it runs on the rep count thread.
                if (isNewRep) callback.onRepetitionCountRun(isNewRep)

                registerProcessedDatum(
                    datumId,
                    frameTime,
                    startTime,
                    ProcessedDatumStatus.Success,
                    exerciseTracker
                )
                // Recorded only when both stages succeed for this frame, so dropped or failed
                // frames add no duration.
                orchestratorExecutionTracker.addExecutionDuration(SystemClock.uptimeMillis() - startProcessTime)

            } catch (e: Exception) {
                registerProcessedDatum(
                    datumId,
                    frameTime,
                    startTime,
                    ProcessedDatumStatus.Error,
                    exerciseTracker
                )
                log.error("AiwExerciseOrchestrator", "error during running rep count: $e")
                // As with pose, the flag is reset before rethrowing so rep count keeps accepting
                // frames.
                isProcessingRep.set(false)
                // Like the pose error, this is thrown on the executor thread and does not reach
                // the caller of process.
                throw AiwRuntimeError("error during running rep count: $e")
            }
            isProcessingRep.set(false)
        }
    }

    /**
     * getLatencyMs runs inside the queued task, so the latency is taken when the auxiliary thread
     * reaches the record, not when the stage finished.
     */
    private fun registerProcessedDatum(
        datumId: String, frameTime: Long, startTimeMs: Long, processedDatumStatus: ProcessedDatumStatus,
        tracker: CalcInvocationTracker
    ) {
        auxiliaryExecutor.execute {
            tracker.addProcessedDatum(
                ProcessedDatumInfo(
                    inputId = datumId,
                    inputTimestamp = frameTime,
                    latencyMs = getLatencyMs(startTimeMs),
                    finishStatus = processedDatumStatus,
                    startTimeNs = startTimeMs
                )
            )
        }
    }

    /**
     * Pairs the pose tracker with PoseEstimation and the exercise tracker with RepCount, and adds
     * the end-to-end execution tracker.
     */
    override fun getSessionInfo(): OrchestratorSession {
        return OrchestratorSession(
            mapOf(
                CalcName.PoseEstimation to poseTracker,
                CalcName.RepCount to exerciseTracker
            ),
            orchestratorExecutionTracker
        )
    }

    override fun stop() {}

    /**
     * Resets only the rep count tracker and the frame numbering; the pose tracker and end-to-end
     * durations are left as they are.
     */
    override fun clean() {
        exerciseTracker.clean()
        numReceivedFrames = AtomicInteger()
    }

    override fun dispose() {}

    /**
     * The pose interpreter follows the GPU choice and any forced delegate. The rep count
     * interpreter is always created with false for the GPU argument and no forced delegate.
     */
    private fun initModelFile(isUseGpu: Boolean, exType: String, forceTFLDelegate: String = "") {
        log.info(
            "AiwExerciseOrchestrator",
            "Init tflite model files: $poseModelPath, $repCountModelPath and $poseCalibFilePath"
        )
        val msraInterpreter = TFLiteUtils.initTflite(isUseGpu, poseModelPath, forceTFLDelegate)
        val repCountInterpreter = TFLiteUtils.initTflite(false, repCountModelPath)

        msraRunner = MsraRunner(msraInterpreter, poseCalibFilePath)

        repCountNet = RepCountNet(repCountInterpreter, exType)
    }
}
