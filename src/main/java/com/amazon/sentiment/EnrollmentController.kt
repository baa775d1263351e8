package com.amazon.sentiment

import android.content.Context

import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.enrollment.EnrollmentPromptSession
import com.amazon.sentiment.enrollment.EnrollmentStatusPersistor
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.library.R
import com.amazon.sentiment.persistence.datamart.DatamartUploadParam
import com.amazon.sentiment.persistence.datamart.UploadParamDataManager
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.newSingleThreadContext
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking

import java.io.File
import java.io.IOException
import java.util.Date

import kotlinx.coroutines.Job

/**
 * [EnrollmentController] manages the voice enrollment process.
 *
 * @property context Application context
 * @property dataManager [EnrollmentDataManager] instance that handles reading and writing enrollment data to storage
 * @property requiredNumEmbeddings [Int] for the number of embeddings required for a valid enrollment session
 */
public class EnrollmentController(
    private val context: Context,
    internal val dataManager: EnrollmentDataManager,
    private val requiredNumEmbeddings: Int = 6,
    internal val audioRecorderConstructor: () -> AudioRecorder = { MicrophoneRecorder(context) }
) {
    private val enrollmentPromptConstants: EnrollmentPromptSession.Constants
    private var enrollmentPromptSession: EnrollmentPromptSession
    internal var audioProcessingState: AudioProcessingState
    internal var errorCallback: (String) -> Unit
    internal var successCallback: () -> Unit

    /**
     * Deletes the voice profile stored on the device.
     * After successful deletion, the enrollment status is set to not enrolled.
     *
     * @param successCallback called with the result of deleting the app embedding from storage.
     * @param errorCallback called with the [IOException] if deleting the voice profile failed.
     * @return [Job] that is the result of attempting to delete the voice profile stored on the device.
     */
    public fun deleteVoiceProfileFromStorage(
        successCallback: (Boolean) -> Unit,
        errorCallback: (Throwable) -> Unit
    ): Job = GlobalScope.launch(context = controllerContext) {
        Logger.d(TAG, "Deleting app-enrolled voice profile from storage")
        try {
            // apply returns dataManager, so the embedding is deleted last, after the artifacts and
            // metadata. An IOException at any step skips the remaining steps and leaves the
            // enrolled flag unchanged.
            dataManager.apply {
                deleteAppAudioArtifactsFromStorage()
                deleteMetadataFromStorage()
            }.deleteAppEmbeddingFromStorage().also {
                Logger.d(TAG, "Deleted app-enrolled voice profile from storage successfully")
                // The profile is marked not enrolled only after all three deletions have
                // succeeded.
                EnrollmentStatusPersistor.getInstance(context).setIsEnrolled(false)
                successCallback(it)
                Metrics.recordSuccess(MetricMethod.ENROLL, MetricFailureName.APP_VOICE_PROFILE_DELETION)
            }
        } catch (io: IOException) {
            Logger.e(TAG, "Failed to delete accessory voice profile from storage", io)
            errorCallback(io)
            Metrics.recordFailure(MetricMethod.ENROLL, MetricFailureName.APP_VOICE_PROFILE_DELETION)
        }
    }

    public companion object {
        private const val TAG = "EnrollmentController"
        /**
         * A single shared thread for all controllers. Every state change runs there in order,
         * which is why the state fields need no locking.
         */
        private val controllerContext = newSingleThreadContext("controller")
        private val workflowType = WorkflowType.ENROLLMENT
    }

    init {
        // Resource integers are widened to Long for the prompt session constants.
        val inactivityPromptMillis =
            context.resources.getInteger(R.integer.voice_inactivity_millis).toLong()
        val inactivityEmbeddingMillis =
            this.context.resources.getInteger(R.integer.embedding_inactivity_millis).toLong()
        val inactivityEnrollmentMillis =
            this.context.resources.getInteger(R.integer.enrollment_inactivity_millis).toLong()
        val timeoutEnrollmentMillis = this.context.resources.getInteger(R.integer.enrollment_time_limit_millis)
        enrollmentPromptConstants =
            EnrollmentPromptSession.Constants(
                voiceInactivityMillis = inactivityPromptMillis,
                embeddingInactivityMillis = inactivityEmbeddingMillis,
                enrollmentInactivityMillis = inactivityEnrollmentMillis,
                enrollmentTimeLimitMillis = timeoutEnrollmentMillis.toLong(),
                requiredNumEmbeddings = requiredNumEmbeddings
            )

        // The first prompt session is created here. startEnrollingVoice replaces it with a fresh
        // session for each prompt.
        enrollmentPromptSession = EnrollmentPromptSession(
            enrollmentPromptConstants
        )
        audioProcessingState = AudioProcessingState.Uninitialized()
        errorCallback = {}
        successCallback = {}
    }

    /**
     * Begins enrolling a voice profile using the recorder created by [audioRecorderConstructor].
     *
     * @param successCallback [Unit] will be called if the voice samples are successfully validated during the
     * enrollment session.
     * @param errorCallback [String] will be called if the voice samples are invalid during the enrollment
     * session.
     *
     * @return [Job] that is the result of attempting a voice enrollment session.
     */
    public fun startEnrollingVoice(successCallback: () -> Unit, errorCallback: (String) -> Unit): Job =
        GlobalScope.launch(context = controllerContext) {
            // The callbacks are stored on the controller so that onEndOfSpeechDetected can reach
            // them later. A later call replaces the callbacks of an earlier one.
            this@EnrollmentController.successCallback = successCallback
            this@EnrollmentController.errorCallback = errorCallback
            audioRecorderConstructor().run {
                setAudioListener { shortArray, validShortCount, recordingStartTimestamp, audioFrameTimestamp ->
                        onReceiveAudio(shortArray, validShortCount, recordingStartTimestamp, audioFrameTimestamp)
                    }
                // Throws inside the launched job if a session is already running or still cleaning
                // up. onRecordingStopped is the only place that returns the state to
                // Uninitialized.
                require(audioProcessingState is AudioProcessingState.Uninitialized) {
                    "Attempted to initialize already-initialized workflow and recorder"
                }
                this@EnrollmentController.enrollmentPromptSession = EnrollmentPromptSession(enrollmentPromptConstants)
                val initialized = AudioProcessingState.Initialized(this, createEnrollmentWorkflow()).also {
                    (this as? MicrophoneRecorder)?.apply(dataManager::updateMicrophoneMetadata)
                }
                initialized.recorder.startRecording()
                Logger.d(TAG, "Start enrolling voice")
                // The state is assigned after startRecording. This still works because frame jobs
                // from onReceiveAudio are queued on the same single-thread controllerContext, so
                // they run after this job finishes and already see Initialized.
                audioProcessingState = initialized
            }
        }

    /**
     * Stops the recording, flushes the enrollment workflow, submits its remaining prompt embeddings
     * to the prompt session and releases the workflow.
     *
     * @return [Job] that is the result of submitting all remaining voice chunks to _Enrollment Workflow_
     */
    public fun stopEnrollingVoice(): Job =
        GlobalScope.launch(context = controllerContext) {
            // Calling this when no session is running does nothing.
            if (audioProcessingState is AudioProcessingState.Initialized) {
                Logger.d(TAG, "Stop enrolling voice")
                val current = (audioProcessingState as AudioProcessingState.Initialized)
                // The state is switched to CleaningUp before the recorder stops, so frame jobs
                // still queued are ignored rather than sent to a workflow that is being released.
                audioProcessingState = AudioProcessingState.CleaningUp(current.workflow.journalConfig)
                if (current.recorder.isRecording()) {
                    current.recorder.stopRecording()
                }
                // flush returns embeddings still buffered in the workflow. They are submitted
                // before release so they count toward validation.
                val remainingEmbeddings = current.workflow.flush().promptEmbeddings
                remainingEmbeddings.map { enrollmentPromptSession.submitPromptEmbedding(it) }
                current.workflow.release()
                // A stop that did not come from onVoiceDetected returns the state to Uninitialized
                // here, and marks the recording finished so queued frames are dropped.
                if (!enrollmentPromptSession.hasFinishedRecording.getAndSet(true)) {
                    onRecordingStopped()
                }
            }
        }

    /**
     * Validates app-owned enrollment embeddings produced from the current application
     * enrollment session.
     *
     * @return [Boolean] which is the result of the enrollment validation.
     */
    public fun validateEnrollment(): Boolean = runBlocking(context = controllerContext) {
        dataManager.validateAppEnrollment().also {
            Logger.d(TAG, "Enrollment validation result: $it")
            if (it) {
                Metrics.recordSuccess(MetricMethod.ENROLL, MetricFailureName.ENROLLMENT_VALIDATION)
            } else {
                Metrics.recordFailure(MetricMethod.ENROLL, MetricFailureName.ENROLLMENT_VALIDATION)
            }
        }
    }

    /**
     * Resets the app-owned embeddings produced from the current/previous enrollment session
     *
     * @return [Job] that is the result of resetting the enrollment data
     */
    public fun resetEnrollment(): Job = GlobalScope.launch(context = controllerContext) {
        // This runs in queue order after any pending controller jobs.
        dataManager.resetAppEnrollmentData()
    }

    /**
     * Saves the app-owned enrollment embedding, its metadata and the model artifact versions to storage.
     *
     * @param successCallback [Unit] will be called if the app-embeddings were successfully stored in storage.
     * @param errorCallback will be called if failed to store the app-embeddings in storage.
     *
     * @return [Job] that is the result of persisting enrollment embeddings on the device.
     */
    public fun saveEnrollmentDataToStorage(
        successCallback: () -> Unit,
        errorCallback: () -> Unit
    ): Job = GlobalScope.launch(context = controllerContext) {
        try {
            // The embedding, then the metadata, then the artifact versions are saved. An
            // IOException stops the sequence, and earlier writes are not undone.
            dataManager.saveAppEmbeddingToStorage()
            dataManager.saveMetadataToStorage()
            ModelArtifactVersion(dataManager).getNewModelArtifactVersions().forEach {
                (artifactName, artifactVersion) ->
                dataManager.saveModelArtifactVersionToStorage(artifactName, artifactVersion)
            }
            // The success metric and callback are only reached when every write succeeded.
            Metrics.recordSuccess(MetricMethod.ENROLL, MetricFailureName.APP_EMBEDDING_PERSIST)
            successCallback()
        } catch (io: IOException) {
            Logger.e(
                TAG,
                "Failed to save application embeddings due to IO Exception. Calling errorCallback.",
                io
            )
            Metrics.recordFailure(MetricMethod.ENROLL, MetricFailureName.APP_EMBEDDING_PERSIST)
            errorCallback()
        }
    }

    @OpenForTesting
    internal fun onReceiveAudio(
        shortArray: ShortArray,
        validShortCount: Int,
        recordingStartTimestamp: Date,
        audioFrameTimestamp: Date
    ) {
        // sliceArray copies only the valid prefix before switching threads, so the coroutine holds
        // its own array. For example, a 4096-short buffer with validShortCount 1600 yields a
        // 1600-short array.
        val validShorts = shortArray.sliceArray(0 until validShortCount)
        GlobalScope.launch(context = controllerContext) {
            // Frames that were queued before the stop decision but run after it are dropped here,
            // so no embeddings are submitted once recording has finished.
            if (enrollmentPromptSession.hasFinishedRecording.get()) {
                return@launch
            }
            // This throws if audio arrives while no session has been started.
            require(audioProcessingState !is AudioProcessingState.Uninitialized)
            // Frames that arrive while the state is CleaningUp are silently ignored.
            val initializedState = audioProcessingState as? AudioProcessingState.Initialized ?: return@launch
            val workflowResult =
                initializedState.workflow.submitRawAudio(validShorts, recordingStartTimestamp, audioFrameTimestamp)
            if (workflowResult.containsEmbedding) {
                workflowResult.promptEmbeddings.forEach {
                    enrollmentPromptSession.submitPromptEmbedding(it)
                }
            }
            onVoiceDetected(workflowResult.containsVoice, audioFrameTimestamp.time)
        }
    }

    private fun onRecordingStopped(): Job = GlobalScope.launch(context = controllerContext) {
        Logger.i(TAG, "Microphone stopped recording successfully and audio resources are released")
        audioProcessingState = AudioProcessingState.Uninitialized()
    }

    internal suspend fun onVoiceDetected(isVoiceDetected: Boolean, endTime: Long) {
        // Frames handled after the stop decision see CleaningUp or Uninitialized and return here,
        // so the stop sequence below runs at most once per session.
        if (audioProcessingState !is AudioProcessingState.Initialized) {
            Logger.w(TAG, "Voice activity detected while audio processing state is not initialized")
            return
        }
        if (isVoiceDetected) {
            enrollmentPromptSession.updateVoiceActivityTime(endTime)
        }
        if (enrollmentShouldBeStopped(isVoiceDetected)) {
            Logger.d(TAG, "EnrollmentController hasLongEnoughSilence=${enrollmentPromptSession.hasLongEnoughSilence()}, hasTimedOut=${enrollmentPromptSession.hasTimedOut()}")
            val elapsedTimeEnrollmentRecordTimer = System.currentTimeMillis()
            Logger.i(TAG, "End of speech detected; releasing audio and workflow resources")
            // onVoiceDetected already runs on the single controllerContext thread. join suspends
            // instead of blocking, which frees that thread so the stop job can run. After the
            // join, the state is CleaningUp and the remaining embeddings have been submitted.
            // scheduleDatamartUpload, reached from onEndOfSpeechDetected, requires both.
            stopEnrollingVoice().join()
            val recordingTime = System.currentTimeMillis() - elapsedTimeEnrollmentRecordTimer
            Metrics.recordTimerWithPostfix(
                MetricMethod.ENROLL,
                MetricTimerName.STOP_ENROLLMENT_RECORDING,
                mutableListOf<String>().run {
                    if (enrollmentPromptSession.hasTimedOut()) {
                        add("via_timeout")
                    }
                    if (enrollmentPromptSession.hasLongEnoughSilence()) {
                        add("via_silence")
                    }
                    joinToString("_")
                },
                recordingTime.toDouble()
            )
            onEndOfSpeechDetected(lastVoiceActivityTimeMillis = enrollmentPromptSession.lastVoiceActivityTime())
            // Resetting to Uninitialized must come last. It lets the next startEnrollingVoice pass
            // its require, and it only happens after the upload has read the CleaningUp journal
            // config.
            onRecordingStopped()
        }
    }

    private fun enrollmentShouldBeStopped(voiceFrameDetected: Boolean): Boolean {
        // Stopping happens on a silence that is long enough during a non-voice frame, or on
        // timeout regardless of voice.
        val shouldEnrollmentBeStopped =
            (!voiceFrameDetected && enrollmentPromptSession.hasLongEnoughSilence()) ||
                enrollmentPromptSession.hasTimedOut()
        if (shouldEnrollmentBeStopped) {
            // Only the first caller that marks the recording as finished stops the enrollment
            return !enrollmentPromptSession.hasFinishedRecording.getAndSet(true)
        }
        return false
    }

    private fun onEndOfSpeechDetected(lastVoiceActivityTimeMillis: Long?) {
        Logger.i(TAG, "End of speech detected; invoking UI-defined callbacks")
        val elapsedTimeUiCallback = System.currentTimeMillis()
        // Validation uses all embeddings submitted so far, including those flushed by
        // stopEnrollingVoice.
        val validationResult = enrollmentPromptSession.validateSession()
        val typeOfResult = when (validationResult) {
            is EnrollmentPromptSession.ValidationResult.Failure -> {
                Logger.i(TAG, "Enrollment prompt failure reason: ${validationResult.reason}")
                errorCallback.invoke(context.resources.getString(R.string.enrollment_step_try_again))
                scheduleDatamartUpload(false)
                "failure"
            }
            is EnrollmentPromptSession.ValidationResult.Success -> {
                // The embeddings are handed to dataManager before the success callback runs, so
                // the UI can save or validate right away.
                dataManager.submitAppEmbeddings(ArrayList(validationResult.validEmbeddings))
                scheduleDatamartUpload(true)
                successCallback.invoke()
                "success"
            }
            else -> {
                "_failure"
            }
        }
        // This duration covers validation, upload scheduling and the UI callback for this prompt.
        val elapsedTimeUiCallbackEnd = System.currentTimeMillis()
        val endOfLastVoiceActivityTimeToValidationCallbackResult =
            elapsedTimeUiCallbackEnd - elapsedTimeUiCallback
        // A null last voice time means no voice frame was seen in the session. In that case a
        // counter is recorded instead of a timer.
        if (lastVoiceActivityTimeMillis != null) {
            Metrics.recordTimerWithPostfix(
                MetricMethod.ENROLL,
                MetricTimerName.END_OF_LAST_VOICE_ACTIVITY_TO_NEXT_PROMPT,
                typeOfResult,
                (System.currentTimeMillis() - lastVoiceActivityTimeMillis).toDouble()
            )
        } else {
            Metrics.recordCounter(
                MetricMethod.ENROLL,
                MetricCounterName.NO_LAST_VOICE_ACTIVITY_TIME
            )
        }
        Metrics.recordTimerWithPostfix(
            MetricMethod.ENROLL,
            MetricTimerName.PROMPT_VALIDATION_AND_CALLBACK,
            typeOfResult,
            endOfLastVoiceActivityTimeToValidationCallbackResult.toDouble()
        )
    }

    private fun scheduleDatamartUpload(isPromptSuccessful: Boolean) {
        // This may only run between stopEnrollingVoice and onRecordingStopped.
        check(
            audioProcessingState is AudioProcessingState.CleaningUp
        ) {
            "AudioProcessingState must be 'CleaningUp' prior to scheduling Datamart upload. " +
                "Current state: $audioProcessingState"
        }
        val cleaningUpState = audioProcessingState as AudioProcessingState.CleaningUp
        // When journaling is disabled, no upload is scheduled.
        if (cleaningUpState.journalConfig is WorkflowConfiguration.JournalConfiguration.Enabled) {
            UploadParamDataManager(context).createUploadConfig(
                DatamartUploadParam(
                    sessionId = (cleaningUpState.journalConfig as WorkflowConfiguration.JournalConfiguration.Enabled).instanceId!!,
                    journalPath = File(
                        (cleaningUpState.journalConfig as WorkflowConfiguration.JournalConfiguration.Enabled).artifactDirectoryPath,
                        (cleaningUpState.journalConfig as WorkflowConfiguration.JournalConfiguration.Enabled).instanceId!!
                    ).absolutePath,
                    workflowType = workflowType.name,
                    isWorkflowSuccessful = isPromptSuccessful,
                    createdTimestamp = System.currentTimeMillis(),
                    // An enrollment prompt is not a session, so it has no session durations.
                    audioDurationMillis = 0L,
                    speechDurationMillis = 0L
                )
            )
        }
    }

    internal fun createEnrollmentWorkflow(): BaseWorkflowHandle {
        // The capture type is always derived from ENROLLMENT, so the workflow config and the
        // workflow handle agree on it.
        val captureType = CaptureType.fromWorkflowType(workflowType)
        return EnrollmentWorkflowCreator.create(
            context = context.applicationContext,
            metricMethod = MetricMethod.ENROLL,
            audioPath = dataManager.generateAppAudioFilePath(),
            voiceSegmentationConfig = WorkflowConfiguration.createEnrollmentConfiguration(captureType = captureType),
            journalConfig = JournalConfigurationBuilder.build(context),
            audioCaptureType = captureType
        )
    }

    // The lifecycle is Uninitialized, then Initialized in startEnrollingVoice, then CleaningUp in
    // stopEnrollingVoice, then Uninitialized in onRecordingStopped.
    internal sealed class AudioProcessingState {
        class CleaningUp(val journalConfig: WorkflowConfiguration.JournalConfiguration) : AudioProcessingState()
        class Initialized(val recorder: AudioRecorder, val workflow: BaseWorkflowHandle) : AudioProcessingState()
        class Uninitialized : AudioProcessingState()
    }
}
