/*
 * Runs camera frames through two stages, pose estimation and then rep counting, each handled by
 * its own runner that is created and started in configure. process wraps each bitmap in a
 * PoseCalcInput and puts it in a single-slot frame vault. If that put replaces a frame nobody had
 * taken yet, the older frame is reported to the pose tracker as dropped. The frame and pose vaults
 * both go to the pose runner, and the pose vault also goes to the reps runner, which links the two
 * stages. The runners share the trackers and the callback, and clean later resets the trackers,
 * the counter and the vaults.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise

import android.graphics.Bitmap
import android.os.SystemClock

import com.amazon.wellness.aiwAlgorithms.algorithms.AlgoOrchestratable
import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorExecutionTracker
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.algorithms.calcinputs.PoseCalcInput
import com.amazon.wellness.aiwAlgorithms.algorithms.calcinputs.RepsCalcInput
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.autopause.AutoPauseAlgo
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.runners.ExercisePoseCalcRunner
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.runners.ExerciseRepsCalcRunner
import com.amazon.wellness.aiwAlgorithms.algorithms.utils.OneItemVault
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.TaggedLogger
import com.amazon.wellness.aiwAlgorithms.trackers.CalcVersion
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumInfo
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumStatus
import com.amazon.wellness.aiwAlgorithms.trackers.pose.PoseInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.reps.RepsInvocationTracker

import java.util.concurrent.atomic.AtomicInteger

class ExerciseOrchestratorV3(
    val callback: AiwExerciseCallback,
    val poseModelPath: String,
    val poseCalibFilePath: String,
    val repCountModelPath: String,
    val repCountInitStatePath: String
) :
    AlgoOrchestratable {
    private val log: IAlgoLogger = AlgoLogger.getLogger()
    private val logger = TaggedLogger(log, "AiwExerciseOrchestrator")

    /**
     * Each vault holds one item, so a newer put replaces an untaken older one and only the latest
     * frame or pose waits, with no backlog.
     */
    private val latestFrameVault = OneItemVault<PoseCalcInput>()
    private val latestPoseVault = OneItemVault<RepsCalcInput>()

    /**
     * Its incremented value becomes the input id, so the first frame after creation or clean gets
     * id "1".
     */
    private var numReceivedFrames = AtomicInteger()
    private var isStopped = true

    private lateinit var executionTracker: OrchestratorExecutionTracker

    private lateinit var poseTracker: PoseInvocationTracker
    private lateinit var repsTracker: RepsInvocationTracker
    private lateinit var poseRunner: ExercisePoseCalcRunner
    private lateinit var repsRunner: ExerciseRepsCalcRunner


    //Versions of all algorithms included in this orchestrator
    companion object {
        val repsCalcVersion: CalcVersion =
            CalcVersion("rep_count_lstm_v2_2_2", "59b524656ec4dce5ce5385cd52058238")
        val poseCalcVersion =
            CalcVersion("pose_on_edge_v3_3_9", "8e0362cfc970441a233fd557c5b80b45")

    }

    /**
     * Trackers exist from construction on, so getSessionInfo can be called before configure,
     * unlike the runner-based methods.
     */
    init {
        initInvocationTrackers()
    }

    private fun initInvocationTrackers() {
        poseTracker = PoseInvocationTracker(poseCalcVersion)
        repsTracker = RepsInvocationTracker(repsCalcVersion)
        executionTracker = OrchestratorExecutionTracker()
    }

    /**
     * Both runners are built before either is started, and the pose runner alone gets the
     * auto-pause algorithm made for this exercise type.
     */
    private fun initAndStartRunners(isUseGpu: Boolean, exType: String, forceTFLDelegate: String) {
        val autoPauseAlgo = AutoPauseAlgo(exType)
        poseRunner = ExercisePoseCalcRunner(
            poseModelPath,
            poseCalibFilePath,
            isUseGpu,
            forceTFLDelegate,
            callback,
            latestFrameVault,
            latestPoseVault,
            poseTracker,
            repsTracker,
            autoPauseAlgo
        )
        repsRunner = ExerciseRepsCalcRunner(
            repCountModelPath,
            repCountInitStatePath,
            exType,
            callback,
            latestPoseVault,
            repsTracker,
            executionTracker
        )
        poseRunner.start()
        repsRunner.start()
    }

    override fun process(imageBuffer: Bitmap, frameTimeMs: Long) {
        // The frame time is turned from milliseconds into microseconds, so 33 ms becomes 33000,
        // and the creation time comes from the elapsed-realtime clock in nanoseconds.
        val poseCalcInput = PoseCalcInput(
            (numReceivedFrames.incrementAndGet()).toString(),
            frameTimeMs * 1000, imageBuffer, SystemClock.elapsedRealtimeNanos()
        )
        // A non-null result is the frame this put replaced before any consumer took it.
        val olderCalcInput: PoseCalcInput? = latestFrameVault.putAndGetOld(poseCalcInput)
        if (olderCalcInput != null) {
            log.debug("AiwAlgoPerformance", "[MSRA] Frame is discarded.")
            // This needs configure to have run first, because poseRunner is lateinit and is only
            // set there.
            poseRunner.addDatumSafely(
                poseTracker,
                ProcessedDatumInfo(
                    olderCalcInput.inputId,
                    olderCalcInput.inputCreationTimeMicro,
                    0,
                    ProcessedDatumStatus.Dropped,
                    0
                )
            )
        }
    }

    override fun configure(params: Map<String, Any>) {
        // A missing key or a value of the wrong type falls back to a default: "DEFAULT" for the
        // exercise, true for GPU use, and an empty delegate name.
        val exType: String =
            params["exerciseName"] as? String ?: "DEFAULT"
        val isUseGpu: Boolean = params["isUseTFGpu"] as? Boolean ?: true
        val forceTFLDelegate: String = params["forceTFLDelegate"] as? String ?: ""
        logger.info("Configuring Aiw Exercise Orchestrator with exercise type = '$exType'. Use GPU = '$isUseGpu'. Force TFLDeledate = '$forceTFLDelegate'")
        initAndStartRunners(isUseGpu, exType, forceTFLDelegate)
        isStopped = false
        logger.info("Configuring Aiw Exercise Orchestrator DONE!")
    }

    /**
     * The returned session refers to the tracker objects that are current right now, so a later
     * clean does not change what it holds.
     */
    override fun getSessionInfo(): OrchestratorSession {
        return OrchestratorSession(
            mapOf(
                CalcName.PoseEstimation to poseTracker,
                CalcName.RepCount to repsTracker
            ), executionTracker
        )
    }

    override fun clean() {
        // New tracker objects are made instead of clearing the old ones, so sessions fetched
        // earlier keep their data.
        initInvocationTrackers()
        numReceivedFrames = AtomicInteger()
        latestPoseVault.clean()
        latestFrameVault.clean()
    }

    /**
     * Like process, this needs configure first, since the runners are only assigned there.
     */
    override fun stop() {
        isStopped = true
        poseRunner.stop()
        repsRunner.stop()
        logger.info("Exercise orchestrator has stopped")
    }
}
