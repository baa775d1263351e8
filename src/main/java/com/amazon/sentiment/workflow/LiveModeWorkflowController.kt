package com.amazon.sentiment.workflow

import android.content.Context
import com.amazon.sentiment.AudioCapsule
import com.amazon.sentiment.AudioProcessor
import com.amazon.sentiment.AudioRecordingToggleErrorCode
import com.amazon.sentiment.AudioRecordingToggleResult
import com.amazon.sentiment.EnrollmentDataManager
import com.amazon.sentiment.MicrophoneRecorder
import com.amazon.sentiment.ModelArtifactVersion
import com.amazon.sentiment.ReenrollmentController
import com.amazon.sentiment.SentimentFlushData
import com.amazon.sentiment.common.Session
import com.amazon.sentiment.common.SessionMode
import com.amazon.sentiment.common.SessionStatus
import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.newSingleThreadContext
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.android.UI
import java.util.Date
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job

/**
 * LiveModeWorkflowController can be used to start and stop audio processing. It uses a
 * [MicrophoneRecorder]. On stop, the workflow is closed and a session might be returned through
 * [onWorkflowCompleted]
 */
class LiveModeWorkflowController(
    private val context: Context,
    private val workflowCreator: () -> AudioProcessor<Boolean, SentimentFlushData>,
    onWorkflowCompleted: suspend (sentimentSessionId: String?) -> Unit = {},
    private val workflowType: WorkflowType = WorkflowType.LIVE_MODE,
    private val onVoiceDetectionListener: (Boolean) -> Unit = {},
    private val modelArtifactVersion: ModelArtifactVersion = ModelArtifactVersion(EnrollmentDataManager(context)),
    private val reenrollmentController: ReenrollmentController = ReenrollmentController(context, EnrollmentDataManager(context))
) : WorkflowController(context, onWorkflowCompleted, workflowType) {

    /**
     * Container for nullable resources within the LiveModeWorkflowController.
     * Resources are in one of three states at any given time:
     * - [Uninitialized]: no values assigned to nullable resources
     * - [CleaningUp]: resources invalidated but still held within the top-level [audioProcessingState] ref
     * - [Initialized]: valid resources for use. Mutators and accessors should always pass through this
     *  type to avoid unintentional interaction (NPE, locking, etc.)
     *
     *  Note: It is safe but should rarely be needed to call [stopAudioProcessing] when not in progress
     *  (and [startAudioProcessing] will fail if it is still in a cleaning-up state)
     */
    internal sealed class AudioProcessingState {
        class Initialized(
            val recorder: MicrophoneRecorder,
            val workflow: AudioProcessor<Boolean, SentimentFlushData>
        ) : AudioProcessingState()
        class Uninitialized : AudioProcessingState()
        class CleaningUp : AudioProcessingState()
    }

    /** default values set for the resources used by 'startAudioProcessing'. */
    internal var audioProcessingState: AudioProcessingState = AudioProcessingState.Uninitialized()

    private var isWorkflowActive: Boolean = false

    private var audioProcessingStartTimestamp: Long = 0

    private var vadDetectedVoice: Boolean = false

    // Runs on the single-thread controllerContext, so capsules are submitted in arrival order and
    // never race the state changes made by start, stop and the on-stop hook, which use the same
    // dispatcher.
    private fun launchWorkflowProcessing(audioCapsule: AudioCapsule): Job {
        // Use dedicated workflow context.
        return GlobalScope.launch(controllerContext) {
            // Audio arriving before start has published Initialized, or after the on-stop hook has
            // reset the state, lands here. The capsule is released before the throw so its buffer
            // is not left held.
            if (audioProcessingState is AudioProcessingState.Uninitialized) {
                audioCapsule.release()
                throw IllegalArgumentException(
                    "Attempting to submit audio when " +
                        "LiveModeWorkflowController has not been initialized"
                )
            }

            // A local copy is needed for the smart cast, since the property is a mutable var.
            val audioProcessingState = audioProcessingState
            if (audioProcessingState is AudioProcessingState.Initialized) {
                val isVoiceDetected = audioProcessingState.workflow.submit(audioCapsule)
                // Latches to true once any capsule in the session reports voice; it is cleared
                // only when a new session starts.
                if (!vadDetectedVoice) {
                    vadDetectedVoice = isVoiceDetected
                }
                Logger.d(
                    TAG,
                    "Submitted audio capsule to workflow - isVoiceDetected: $isVoiceDetected"
                )

                // The listener is invoked on the UI dispatcher, so callers may touch views from
                // it.
                GlobalScope.launch(UI) {
                    onVoiceDetectionListener.invoke(isVoiceDetected)
                }
            } else {
                // resources cleaning up
                audioCapsule.release()
            }
        }
    }

    // This returns straight away, and the capsule is processed later on controllerContext.
    fun submitAudioCapsule(audioCapsule: AudioCapsule) {
        launchWorkflowProcessing(audioCapsule)
    }

    /**
     * Starts audio processing with a new microphone recorder. Workflow and recorder are set up on
     * the dedicated workflow dispatcher.
     * No restrictions against concurrent invocations of 'startAudioProcessing', but if either are
     * in an unexpected state, this will fail.
     */
    fun startAudioProcessing(): AudioRecordingToggleResult {
        // Both the flag and the state must show a released session. The flag is set synchronously
        // below, so a second call made before the launched setup has run is still rejected here.
        if(!areAllResourcesReleased()) {
            Logger.d(TAG, "Attempted to initialize already-initialized workflow and recorder, " +
                "isWorkflowActive: $isWorkflowActive, audioProcessingState: $audioProcessingState")
            // The same metric is recorded as 1.0 on failure and 0.0 on success, so its average
            // gives the blocked-start rate.
            Metrics.recordErrorRate(
                MetricMethod.LIVE_MODE,
                MetricErrorName.LIVE_MODE_START_BLOCKED_BY_UNRELEASED_RESOURCES,
                1.0
            )
            return AudioRecordingToggleResult.Failed(AudioRecordingToggleErrorCode.UNRELEASED_LIVE_MODE_RESOURCES)
        } else {
            Metrics.recordErrorRate(
                MetricMethod.LIVE_MODE,
                MetricErrorName.LIVE_MODE_START_BLOCKED_BY_UNRELEASED_RESOURCES,
                0.0
            )
        }

        // A start is refused only when re-enrollment is needed and the model artifact versions
        // differ as well.
        if (reenrollmentController.isAppReenrollmentNecessary()
            && modelArtifactVersion.areModelArtifactVersionsDifferent() ) {
            Logger.d(TAG,"Attempted to initialize live mode workflow while re-enrollment is still in-progress.")
            Metrics.recordErrorRate(
                MetricMethod.LIVE_MODE,
                MetricErrorName.LIVE_MODE_START_WHILE_REENROLLMENT_IN_PROGRESS,
                1.0
            )
            return AudioRecordingToggleResult.Failed(AudioRecordingToggleErrorCode.SPEAKER_EMBEDDING_GENERATION_IN_PROGRESS)
        } else {
            Metrics.recordErrorRate(
                MetricMethod.LIVE_MODE,
                MetricErrorName.LIVE_MODE_START_WHILE_REENROLLMENT_IN_PROGRESS,
                0.0
            )
        }

        // The flag is set on the caller's thread before setup is queued, which is what makes a
        // start issued right after this one fail.
        setWorkflowActive()
        vadDetectedVoice = false

        GlobalScope.launch(controllerContext) {
            val microphoneRecorder = MicrophoneRecorder(context).apply {
                onStop = { onRecordingStopped() }
                setAudioListener { buffer: ShortArray, numSamples: Int, startTime: Date, endTime: Date ->
                    onReceiveAudio(buffer, numSamples, startTime, endTime)
                }
            }

            // The recorder and workflow are built on controllerContext, not on the caller's
            // thread.
            val workflow = workflowCreator.invoke()

            val initialized = AudioProcessingState.Initialized(microphoneRecorder, workflow)
            // This check runs before the state is published, so an unsupported workflow type never
            // becomes Initialized.
            verifyWorkflowType()
            // The state is published before recording starts, so the first buffer already finds an
            // Initialized state.
            audioProcessingState = initialized

            microphoneRecorder.startRecording()
            audioProcessingStartTimestamp = System.currentTimeMillis()
        }

        // Started is reported once setup is queued, before the recorder is running.
        return AudioRecordingToggleResult.Started
    }

    // Stopping is queued on controllerContext behind any capsule submissions already pending, so
    // the flush sees all of them.
    fun stopAudioProcessing() = GlobalScope.launch(controllerContext) {
        // Get a local reference to the state as recorder and workflow could be invalidated during stopping.
        val localAudioProcessingState = audioProcessingState
        if (localAudioProcessingState !is AudioProcessingState.Initialized) {
            return@launch
        }

        // CleaningUp is set before stopRecording. The on-stop hook then finds a non-Initialized
        // state, skips its own completeWorkflow, and only resets the state to Uninitialized.
        // Capsules still queued are released rather than submitted.
        if (localAudioProcessingState.recorder.isRecording()) {
            // Update audioProcessingState whenever we stop the recorder, as both 'stop', and on-stop hooks
            // may invalidate resources in the audioProcessingState
            audioProcessingState = AudioProcessingState.CleaningUp()
            localAudioProcessingState.recorder.stopRecording()
        }

        Metrics.startTimer(MetricMethod.LIVE_MODE, MetricTimerName.LIVE_MODE_STOP_TO_ON_SESSION_COMPLETE)

        // The first element of the pair holds the segment results and the second holds the
        // aggregate exports.
        val sessionAggregateMaps = flushWorkflow(localAudioProcessingState.workflow)
        val segmentResults = sessionAggregateMaps.first
        val sessionAggregateExports = sessionAggregateMaps.second

        // Session completed without voice detected
        val sentimentSessionId = if (sessionAggregateExports.isEmpty()) {
            // With no exports, a bare LIVE session is still persisted, carrying only the start
            // time, so a session id always reaches completeWorkflow.
            val session = Session().apply {
                this.startTimestamp = audioProcessingStartTimestamp
                this.mode = SessionMode.LIVE
                this.status = SessionStatus.NORMAL
            }

            sessionPersistor.create(session)
        } else {
            aggregateSessionAndUpdateSegments(sessionAggregateExports, segmentResults)
        }

        completeWorkflow(sentimentSessionId, localAudioProcessingState.workflow)
        Metrics.stopTimer(MetricMethod.LIVE_MODE, MetricTimerName.LIVE_MODE_STOP_TO_ON_SESSION_COMPLETE)

        // The upload is scheduled only after completion, and it uses the same session id.
        scheduleDatamartUpload(localAudioProcessingState.workflow, sentimentSessionId)

        // The flag is cleared last, so a new start is refused until the whole stop sequence has
        // finished.
        setWorkflowInactive()
        audioProcessingStartTimestamp = 0
    }

    /**
     * Called by the recorder when an audio buffer becomes available. In liveMode we accept all
     * buffers and pass them through to the sentiment workflow.
     */
    private fun onReceiveAudio(buffer: ShortArray, numSamples: Int, startTime: Date, endTime: Date) {
        // The recorder buffer can be longer than the filled part. For example, a 4096-slot buffer
        // holding 1600 samples yields a new 1600-element array, which also keeps the capsule apart
        // from the buffer the recorder fills next.
        val buffer2 = buffer.sliceArray(0 until numSamples)
        val audioCapsule = AudioCapsule.createForRawAudio(startTime, endTime, buffer2)

        submitAudioCapsule(audioCapsule)
    }

    /**
     * Invoked by the Microphone once it has stopped collecting new audio buffers.
     */
    private fun onRecordingStopped() = GlobalScope.launch(controllerContext) {
        // Check if recorder was stopped unintentionally e.g audio focus changed, don't log metrics in that case
        if (audioProcessingState is AudioProcessingState.Initialized) {
            // Only a stop not started by stopAudioProcessing reaches here with an Initialized
            // state. The workflow is completed with a null session id, and no session is created.
            completeWorkflow(null, (audioProcessingState as AudioProcessingState.Initialized).workflow)
            setWorkflowInactive()
            audioProcessingStartTimestamp = 0
        }

        // reinitialize resource state (inferred from audio processing 'stopRecording' flow if one is in-progress)
        audioProcessingState = AudioProcessingState.Uninitialized()
    }

    // The when covers every WorkflowType and throws for all but LIVE_MODE.
    private fun verifyWorkflowType() {
        return when(workflowType) {
            WorkflowType.LIVE_MODE -> {}
            WorkflowType.ENROLLMENT -> throw IllegalArgumentException(
                    "Enrollment workflow type is not supported by the LiveModeWorkflowController")
            WorkflowType.ACCESSORY_ENROLLMENT -> throw IllegalArgumentException(
                    "Accessory enrollment workflow type is not supported by the LiveModeWorkflowController")
            WorkflowType.ACCESSORY_MANUAL_RETROSPECTIVE_MODE -> throw IllegalArgumentException(
                    "Accessory manual workflow type is not supported by the LiveModeWorkflowController")
            WorkflowType.ACCESSORY_AUTO_DUTY_RETROSPECTIVE_MODE -> throw IllegalArgumentException(
                    "Accessory ADC workflow type is not supported by the LiveModeWorkflowController")
            WorkflowType.OTHER -> throw IllegalArgumentException(
                    "Unknown workflow type is not supported by the LiveModeWorkflowController")
        }
    }

    // Both conditions are required, because the flag and the state are updated at different points
    // during start and stop.
    private fun areAllResourcesReleased(): Boolean =
        !isWorkflowActive && audioProcessingState is AudioProcessingState.Uninitialized

    internal fun setWorkflowActive() {
        isWorkflowActive = true
    }

    internal fun setWorkflowInactive() {
        isWorkflowActive = false
    }

    companion object {
        private const val TAG = "LiveModeWorkflowController"

        /** dedicated single-thread dispatcher for the workflow */
        private val controllerContext: ExecutorCoroutineDispatcher = newSingleThreadContext("workflow")
    }
}
