/*
 * Runs an accessory sentiment audio pipeline through a small state machine. Starting builds a
 * workflow and moves the state from Uninitialized to Initialized. Submissions pass audio capsules
 * to that workflow, and stopping flushes it and returns the state to Uninitialized. The workflow
 * build, the state writes, submissions and stops all run on one single-thread dispatcher, so those
 * steps are ordered one after another.
 */
package com.amazon.sentiment.workflow

import android.content.Context

import com.amazon.sentiment.AudioCapsule
import com.amazon.sentiment.AudioProcessor
import com.amazon.sentiment.EnrollmentDataManager
import com.amazon.sentiment.ModelArtifactVersion
import com.amazon.sentiment.ReenrollmentController
import com.amazon.sentiment.SentimentFlushData
import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.asCoroutineDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withContext

import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineDispatcher

class AccessoryWorkflowController(
    context: Context,
    private val workflowCreator: () -> AudioProcessor<Boolean, SentimentFlushData>,
    onWorkflowCompleted: suspend (String?) -> Unit = {},
    private val workflowType: WorkflowType = WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE,
    private val modelArtifactVersion: ModelArtifactVersion = ModelArtifactVersion(EnrollmentDataManager(context)),
    private val reenrollmentController: ReenrollmentController = ReenrollmentController(context, EnrollmentDataManager(context))
) : WorkflowController(context, onWorkflowCompleted, workflowType) {
    // The executor has one thread, so blocks run through withContext on it never overlap, and
    // state reads and writes inside them cannot interleave.
    private val controllerContext: CoroutineDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val TAG = "AccessoryWorkflowController"

    // Uninitialized holds no workflow, CleaningUp is set while a workflow is being flushed, and
    // Initialized holds the live workflow; the states are classes, so checks use `is` rather than
    // equality.
    sealed class AudioProcessingState {
        class Uninitialized : AudioProcessingState()
        class CleaningUp : AudioProcessingState()
        class Initialized(val workflow: AudioProcessor<Boolean, SentimentFlushData>) : AudioProcessingState()
    }

    internal var audioProcessingState: AudioProcessingState = AudioProcessingState.Uninitialized()

    /**
     * Initializes audio processing workflow
     *
     * @return true if audio processing was started, false otherwise.
     */
    suspend fun startAudioProcessing(): Boolean {
        // Any state except Uninitialized refuses the start, including CleaningUp while a stop is
        // flushing.
        if (!areAllResourcesReleased()) {
            Logger.d(TAG, "Attempted to initialize already-initialized workflow and recorder")
            return false
        } else if (reenrollmentController.isAccessoryReenrollmentNecessary() &&
                modelArtifactVersion.areModelArtifactVersionsDifferent()
        ) {
            // Both conditions must hold to refuse: a needed re-enrollment with matching artifact
            // versions still lets processing start.
            Logger.d(TAG, "Attempted to initialize acessory workflow while re-enrollment is still in-progress.")
            // A refusal records 1.0 and every start that passes this check records 0.0 for the
            // same error name, so the averaged metric is the fraction of starts blocked by
            // re-enrollment.
            Metrics.recordErrorRate(
                MetricMethod.ACCESSORY_SYNC,
                MetricErrorName.AUDIO_PROCESSING_START_WHILE_REENROLLMENT_IN_PROGRESS,
                1.0
            )
            return false
        }
        Metrics.recordErrorRate(
            MetricMethod.ACCESSORY_SYNC,
            MetricErrorName.AUDIO_PROCESSING_START_WHILE_REENROLLMENT_IN_PROGRESS,
            0.0
        )
        // The state is assigned only after verifyWorkflowType passes, so an unsupported type
        // throws out of startAudioProcessing and leaves the state Uninitialized.
        withContext(controllerContext) {
            val workflow = AudioProcessingState.Initialized(workflowCreator())
            verifyWorkflowType()
            audioProcessingState = workflow
        }
        return true
    }

    private fun verifyWorkflowType() {
        // Four types are rejected; every other type, such as the default
        // ACCESSORY_MANUAL_RETROSPECTIVE_MODE, falls through to the empty branch.
        when (workflowType) {
            WorkflowType.LIVE_MODE -> throw IllegalArgumentException("LiveMode workflow type is not supported by the AccessoryWorkflowController")
            WorkflowType.ENROLLMENT -> throw IllegalArgumentException("Enrollment workflow type is not supported by the AccessoryWorkflowController")
            WorkflowType.ACCESSORY_ENROLLMENT -> throw IllegalArgumentException("Accessory enrollment workflow type is not supported by the AccessoryWorkflowController")
            WorkflowType.OTHER -> throw IllegalArgumentException("Unknown workflow type is not supported by the AccessoryWorkflowController")
            else -> {}
        }
    }

    /**
     * Submits AudioCapsule to the workflow of AudioProcessingState.Initialized.
     * `audioCapsule` is released if it is not submitted to the workflow.
     */
    private fun processAudioCapsule(audioCapsule: AudioCapsule) {
        // Reading the property into a local lets the `is` checks smart-cast it, which a mutable
        // property does not allow.
        val audioProcessingState: AudioProcessingState = this.audioProcessingState
        // Submitting before start releases the capsule and then throws, while submitting during
        // CleaningUp releases it without an error.
        if (audioProcessingState is AudioProcessingState.Uninitialized) {
            audioCapsule.release()
            throw java.lang.IllegalArgumentException("Attempting to submit audio when AccessoryWorkflowController has not been initialized")
        }
        if (audioProcessingState is AudioProcessingState.Initialized) {
            val audioProcessingWorkflow: AudioProcessor<Boolean, SentimentFlushData> = audioProcessingState.workflow
            // Once submitted, the capsule is handed to the workflow and is not released here.
            audioProcessingWorkflow.submit(audioCapsule)
        } else audioCapsule.release()
    }

    // Running on the controller dispatcher orders each submission with starts and stops, so a
    // capsule never reaches a workflow that a stop has already replaced.
    suspend fun submitAudioCapsule(audioCapsule: AudioCapsule): Unit = withContext(controllerContext) { processAudioCapsule(audioCapsule) }

    /**
     * Stops the audio processing by finalizing underlying workflows.
     *
     * @param pendingSessionId id of the pending session passed to the workflow flush.
     */
    suspend fun stopAudioProcessing(pendingSessionId: String?): Unit = withContext(controllerContext) {
        val audioProcessingState: AudioProcessingState = this@AccessoryWorkflowController.audioProcessingState
        if (audioProcessingState is AudioProcessingState.Initialized) {
            // Mark as cleaning up while the workflow is flushed
            this@AccessoryWorkflowController.audioProcessingState = AudioProcessingState.CleaningUp()
            // The session id may be null and is passed through unchanged.
            flushAndProcessWorkflow(audioProcessingState.workflow, pendingSessionId)
        }
        // This runs in every case, so calling stop on an uninitialized controller only resets the
        // state, and after a flush a new start is allowed.
        this@AccessoryWorkflowController.audioProcessingState = AudioProcessingState.Uninitialized()
    }

    private fun areAllResourcesReleased(): Boolean {
        return audioProcessingState is AudioProcessingState.Uninitialized
    }
}
