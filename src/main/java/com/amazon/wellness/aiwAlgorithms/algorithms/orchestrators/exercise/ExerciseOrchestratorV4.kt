/*
 * Runs exercise tracking as a chain of three runners linked by single-slot vaults. Image frames
 * given to process go into the pose vault, the pose runner feeds the reps vault, and the reps
 * runner feeds the form-errors vault when the exercise has a form-errors model. configure must run
 * first: it rebuilds the invocation trackers for the chosen exercise, then builds and starts
 * runners that capture those trackers. getSessionInfo exposes the current trackers, stop halts the
 * runners, and clean resets frame ids, trackers and vaults to the default exercise.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise

import android.graphics.Bitmap
import android.os.SystemClock

import com.amazon.wellness.aiwAlgorithms.algorithms.AlgoOrchestratable
import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorExecutionTracker
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.algorithms.calcinputs.FormErrorsCalcInput
import com.amazon.wellness.aiwAlgorithms.algorithms.calcinputs.PoseCalcInput
import com.amazon.wellness.aiwAlgorithms.algorithms.calcinputs.RepsCalcInput
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.autopause.AutoPauseAlgo
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.runners.ExerciseFormErrorsRunner
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.runners.ExercisePoseCalcRunnerV2
import com.amazon.wellness.aiwAlgorithms.algorithms.orchestrators.exercise.runners.ExerciseRepsCalcRunnerV2
import com.amazon.wellness.aiwAlgorithms.algorithms.utils.OneItemVault
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.TaggedLogger
import com.amazon.wellness.aiwAlgorithms.trackers.CalcVersion
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumInfo
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumStatus
import com.amazon.wellness.aiwAlgorithms.trackers.autopause.AutoPauseInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.formerrors.FormErrorsInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.pose.PoseInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.reps.RepsInvocationTracker
import com.amazon.wellness.aiwAlgorithms.utils.elapsedRealtimeMicro

import java.util.concurrent.atomic.AtomicInteger

class ExerciseOrchestratorV4(
    val callback: AiwExerciseCallback,
    private val poseModelPath: String,
    private val poseCalibFilePath: String,
    private val repCountModelPath: String,
    private val repCountInitStatePath: String,
    private val algoNameToFormErrorsModelPath: Map<String, String>
) : AlgoOrchestratable {
    /**
     * Fixed versions reported by the invocation trackers; each tracker is built with one of these.
     */
    companion object {
        val repsCalcVersion = CalcVersion("rep_count_lstm_v2_2_2", "59b524656ec4dce5ce5385cd52058238")
        val poseCalcVersion = CalcVersion("pose_on_edge_v3_3_9", "8e0362cfc970441a233fd557c5b80b45")
        val autoPauseCalcVersion = CalcVersion("auto_pause_v1_0_0")

        /**
         * Keyed by the same exercise names as algoNameToFormErrorsModelPath but looked up
         * separately: the model map decides whether a form-errors runner exists, while this map
         * only picks the form-errors tracker's version.
         */
        val formErrorsToCalcVersion = mapOf(
            "good_morning" to CalcVersion("form_good_morning_v1_3_0", "b53e2a4cda7cdc073c5bbc78acad1a19"),
            "jump_squat" to CalcVersion("form_jump_squat_v1_3_0", "89ea91854e4c53e5febfc3e09e5f42f3"),
            "kneeling_pushup" to CalcVersion("form_kneeling_pushup_v1_3_0", "4d1cdb449bfc93359428f87e18e7eed6"),
            "plank_to_down_dog" to CalcVersion("form_plank_to_down_dog_v1_3_0", "19668cc87279797f21ffad311cf1678d"),
            "plank_with_ankle_taps" to CalcVersion("form_plank_with_ankle_taps_v1_3_0", "d8ba8c04218cc5271b277aebeb005a26"),
            "push_ups" to CalcVersion("form_push_ups_v1_3_0", "40d808c0c64d87ccd5a9d71a06d4dce0"),
            "reverse_lunge" to CalcVersion("form_reverse_lunge_v1_3_0", "80eb47c76e1ac4e06dffa519902b23aa"),
            "reverse_lunge_with_rotation" to CalcVersion("form_reverse_lunge_with_rotation_v1_3_0", "eb946adaba697da6f7b737f96ecb0390"),
            "side_lunge" to CalcVersion("form_side_lunge_v1_3_0", "373f0994003e8de227a2ce11d6dbe159"),
            "squat_thrust" to CalcVersion("form_squat_thrust_v1_3_0", "6f057391d295d54cdaa1ee10dcb04404"),
            "squats" to CalcVersion("form_squats_v1_3_0", "271ba5479c27cbdb880e893cafeb521b"),
            "t_push_up" to CalcVersion("form_t_push_up_v1_3_0", "98169b063ed8fed44a4b3731693debcc"),
            "v_up_single_leg_alternating_touch" to CalcVersion("form_up_leg_alter_v1_3_0", "6d6f1291c21f62747a5f65752bdbbd4c"),
            "single_leg_deadlift" to CalcVersion("form_single_leg_deadlift_v1_3_0", "70c5525ecbaca25f1a13d1f177c8d574")
        )
    }

    /**
     * Assigned only in configure, so stop, or a dropped frame in process, before configure throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var poseRunner: ExercisePoseCalcRunnerV2
    private lateinit var repsRunner: ExerciseRepsCalcRunnerV2
    /**
     * Stays null for exercises with no form-errors model path, and clean sets it back to null.
     */
    private var formErrorsRunner: ExerciseFormErrorsRunner? = null

    // each vault holds a single pending input; an input not yet taken by its runner is replaced by a newer one and dropped
    private val poseRunnerInputVault = OneItemVault<PoseCalcInput>()
    private val repsRunnerInputVault = OneItemVault<RepsCalcInput>()
    private val formErrorsRunnerInputVault = OneItemVault<FormErrorsCalcInput>()

    /**
     * Replaced as a set by initInvocationTrackers; a runner keeps the instances it was built with,
     * so new trackers reach only runners built after them.
     */
    private lateinit var poseTracker: PoseInvocationTracker
    private lateinit var repsTracker: RepsInvocationTracker
    private lateinit var autoPauseTracker: AutoPauseInvocationTracker
    private lateinit var formErrorsTracker: FormErrorsInvocationTracker
    private lateinit var executionTracker: OrchestratorExecutionTracker

    private var isStopped = true
    private var numReceivedFrames: AtomicInteger = AtomicInteger() // used for generating input id

    private val log: IAlgoLogger = AlgoLogger.getLogger()
    private val logger = TaggedLogger(log, "AiwExerciseOrchestrator")

    /**
     * Trackers exist from construction, so getSessionInfo works before configure.
     */
    init {
        initInvocationTrackers("DEFAULT")
    }

    private fun initInvocationTrackers(exerciseType: String) {
        poseTracker = PoseInvocationTracker(poseCalcVersion)
        repsTracker = RepsInvocationTracker(repsCalcVersion)
        autoPauseTracker = AutoPauseInvocationTracker(autoPauseCalcVersion)
        // Exercise names missing from formErrorsToCalcVersion, such as "DEFAULT", get the fallback
        // CalcVersion built here.
        val formErrorsVersion = formErrorsToCalcVersion.getOrDefault(exerciseType, CalcVersion("", ""))
        formErrorsTracker = FormErrorsInvocationTracker(formErrorsVersion)
        executionTracker = OrchestratorExecutionTracker()
    }

    /**
     * Builds every runner on the shared vaults and current trackers, then starts them from the end
     * of the chain back (form errors, reps, pose), so each stage is started before the stage that
     * fills its vault.
     */
    private fun initAndStartRunners(isUseGpu: Boolean, exerciseType: String, forceTFLDelegate: String) {

        val autoPauseAlgo = AutoPauseAlgo(exerciseType)

        poseRunner = ExercisePoseCalcRunnerV2(poseModelPath, poseCalibFilePath, isUseGpu, forceTFLDelegate, callback, poseRunnerInputVault, repsRunnerInputVault, poseTracker, repsTracker, autoPauseAlgo, autoPauseTracker)

        // True exactly when a form-errors runner is created below, letting the reps runner know
        // whether that runner exists.
        val runsFormErrors = algoNameToFormErrorsModelPath[exerciseType] != null
        repsRunner = ExerciseRepsCalcRunnerV2(repCountModelPath, repCountInitStatePath, exerciseType, callback, repsRunnerInputVault, formErrorsRunnerInputVault, repsTracker, executionTracker, runsFormErrors)

        // Exercises with no model path get no form-errors runner and no start call.
        algoNameToFormErrorsModelPath[exerciseType]?.let {
            formErrorsRunner = ExerciseFormErrorsRunner(it, exerciseType, callback, formErrorsRunnerInputVault, formErrorsTracker, poseTracker, executionTracker).also { runner ->
                runner.start()
            }
        }

        repsRunner.start()
        poseRunner.start()
    }

    override fun process(imageBuffer: Bitmap, frameTimeMs: Long) {
        // Ids count up from 1 per frame, e.g. the third frame since construction or clean gets
        // "3"; the creation time in microseconds and elapsed nanoseconds are both taken on
        // arrival.
        val input = PoseCalcInput(numReceivedFrames.incrementAndGet().toString(), elapsedRealtimeMicro(), imageBuffer, SystemClock.elapsedRealtimeNanos())
        // A non-null result is the frame the pose runner never took; it is recorded as Dropped
        // with zero latency and start time, so the pose tracker still has an entry for that id.
        poseRunnerInputVault.putAndGetOld(input)?.also {
            log.debug("AiwAlgoPerformance", "[MSRA] Frame is discarded.")
            poseRunner.addDatumSafely(
                poseTracker, ProcessedDatumInfo(
                    inputId = it.inputId,
                    inputTimestamp = it.inputCreationTimeMicro,
                    latencyMs = 0L,
                    finishStatus = ProcessedDatumStatus.Dropped,
                    startTimeNs = 0L
                )
            )
        }
    }

    override fun configure(params: Map<String, Any>) {
        // Missing or wrongly typed params fall back to defaults: exercise "DEFAULT", GPU on, and
        // an empty delegate string.
        val exerciseName = params["exerciseName"] as? String ?: "DEFAULT"
        val isUseGpu = params["isUseTFGpu"] as? Boolean ?: true
        val forceTFLDelegate: String = params["forceTFLDelegate"] as? String ?: ""

        logger.info("Configuring ExerciseOrchestratorV4 with exercise type = '$exerciseName'. Use GPU = '$isUseGpu'. Force TFLDeledate = '$forceTFLDelegate'")
        // Trackers are rebuilt before the runners because each runner captures tracker references
        // in its constructor.
        initInvocationTrackers(exerciseName)
        initAndStartRunners(isUseGpu, exerciseName, forceTFLDelegate)
        isStopped = false
        logger.info("Configuring Aiw Exercise Orchestrator DONE!")
    }

    /**
     * Reports the trackers held now; after clean these are fresh DEFAULT trackers, not the ones
     * the last run wrote to.
     */
    override fun getSessionInfo(): OrchestratorSession = OrchestratorSession(
        calcNameToTracker = mapOf(
            CalcName.PoseEstimation to poseTracker,
            CalcName.RepCount to repsTracker,
            CalcName.FormErrors to formErrorsTracker,
            CalcName.AutoPause to autoPauseTracker
        ),
        orchestratorExecutionTracker = executionTracker
    )

    /**
     * Runners are not stopped here, and once the form-errors reference is cleared a later stop no
     * longer reaches that runner.
     */
    override fun clean() {
        // Frame ids restart at 1 after this.
        numReceivedFrames = AtomicInteger()
        initInvocationTrackers("DEFAULT")
        repsRunnerInputVault.clean()
        poseRunnerInputVault.clean()

        formErrorsRunnerInputVault.clean()
        formErrorsRunner = null
    }

    override fun stop() {
        // Stops pose first, then reps, then form errors if one was created.
        isStopped = true

        poseRunner.stop()
        repsRunner.stop()
        formErrorsRunner?.stop()
        logger.info("Exercise orchestrator has stopped")
    }
}
