package com.amazon.sentiment.accessory

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import com.amazon.sentiment.BaseWorkflowHandle
import com.amazon.sentiment.CaptureType
import com.amazon.sentiment.EnrollmentDataManager
import com.amazon.sentiment.EnrollmentWorkflowCreator
import com.amazon.sentiment.JournalConfigurationBuilder
import com.amazon.sentiment.WorkflowConfiguration
import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.connectivity.VbmConnectivityManager
import com.amazon.sentiment.connectivity.VbmDeviceErrorCode
import com.amazon.sentiment.connectivity.VbmDeviceState
import com.amazon.sentiment.enrollment.EnrollmentStatusPersistor
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.datamart.DatamartUploadParam
import com.amazon.sentiment.persistence.datamart.UploadParamDataManager
import com.amazon.sentiment.retrospective.AccessoryMetrics
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.newSingleThreadContext
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import java.io.File
import java.io.IOException
import java.util.Date
import kotlinx.coroutines.Job

/**
 * Controller for managing the accessory-assisted enrollment process.
 */
class AccessoryEnrollmentController internal constructor(
        private val context: Context,
        private val dataManager: EnrollmentDataManager,
        private val audioRecorder: AccessoryEnrollmentAudioRecorder = AccessoryEnrollmentAudioRecorder(context = context)
) {
    sealed class AudioProcessingState {
        class Uninitialized : AudioProcessingState()

        class Initialized(val workflow: BaseWorkflowHandle) : AudioProcessingState()

        class CleaningUp : AudioProcessingState()
    }

    companion object {
        private const val TAG = "AccessoryEnrollmentCtrl"
        private val controllerContext = newSingleThreadContext("accessoryEnrollment")
        private val workflowType =  WorkflowType.ACCESSORY_ENROLLMENT

        /**
         * This is used only for resetting capture intent at the start of enrollment. The other
         * sync calls rely on the default timeout of setStateAndWaitForSyncState.
         */
        private var AUDIO_CAPTURE_INTENDED_TIMEOUT_MS = 5000
    }

    private var audioProcessingState: AudioProcessingState = AudioProcessingState.Uninitialized()

    /**
     * Initiates the enrollment process with an accessory. It marks the enrollment as in progress,
     * stops any ongoing audio capture, handles any existing enrollment headers, resets the audio
     * capture intent on the accessory and then starts capturing audio.
     *
     * @param successCallback Called when enrollment starts successfully.
     * @param errorCallback Called with error code if any step fails during enrollment start.
     * @return The coroutine Job handling this operation.
     */
    fun startEnrolling(successCallback: () -> Unit,
                                 errorCallback: (VbmDeviceErrorCode) -> Unit): Job =
            GlobalScope.launch(controllerContext) {
                Logger.d(TAG, "Start enrolling for accessory")
                // Create the accessory enrollment entry
                AccessoryMetrics.createEnrollmentEntry().startTimer(MetricTimerName.END_TO_END)

                // The enrollment metrics entry is discarded on every failure. This keeps a
                // half-finished run from later being recorded by syncEnrolledStateWithAccessory.
                val doOnError = { err: VbmDeviceErrorCode ->
                    AccessoryMetrics.cleanEnrollmentEntry()
                    errorCallback(err)
                }

                // Ordered list of enrollment tasks where each returns a VbmDeviceErrorCode
                val enrollmentTasks: List<suspend () -> VbmDeviceErrorCode> = listOf(
                        suspend {
                            // This is set before any device work. It is cleared only after a
                            // successful sync in syncEnrolledStateWithAccessory, so a failed start
                            // leaves the enrollment state set to true.
                            VbmConnectivityManager.setEnrollmentState(true)
                            audioRecorder.stopRecordingWithTimeout()
                        },
                        suspend {
                            // Missing pre-enrollment headers are not treated as an error.
                            val headersStatus = audioRecorder.requestPreEnrollmentHeaders()
                            // NOT_FOUND is mapped to SUCCESS, so the task loop continues. Any
                            // other non-success code aborts the remaining tasks.
                            if (headersStatus == VbmDeviceErrorCode.NOT_FOUND) VbmDeviceErrorCode.SUCCESS else headersStatus
                        },
                        suspend { VbmConnectivityManager.setStateAndWaitForSyncState(
                            state = VbmDeviceState.AudioCaptureIntended(false),
                            metricMethod = MetricMethod.ACCESSORY_ENROLL,
                            timeout = AUDIO_CAPTURE_INTENDED_TIMEOUT_MS
                        )},
                        suspend { audioRecorder.startRecordingWithTimeout() }
                )

                // Attempt to execute each task in order
                for (task in enrollmentTasks) {
                    // Tasks run strictly in list order, and the first non-SUCCESS code stops the
                    // loop. Later tasks, including starting the recording, are skipped, and
                    // successCallback is not called.
                    val errorCode = task()
                    if (errorCode != VbmDeviceErrorCode.SUCCESS) {
                        // If the task fails, execute callback and exit
                        doOnError(errorCode)
                        return@launch
                    }
                }
                // If all tasks complete successfully, invoke the success callback
                successCallback()
            }

    /**
     * Stops the ongoing enrollment process with an accessory. It stops the audio recording session
     * on the accessory side.
     *
     * @param successCallback Called when enrollment stops successfully.
     * @param errorCallback Called with error code if the process fails.
     * @return The coroutine Job handling this operation.
     */
    fun stopEnrolling(successCallback: () -> Unit, errorCallback: (VbmDeviceErrorCode) -> Unit): Job =
        GlobalScope.launch (controllerContext) {
            Logger.d(TAG, "Stop enrolling for accessory")
            // The flag guards against recording the AUDIO_TRANSFER failure more than once if
            // doOnError were invoked repeatedly. Here it is invoked at most once.
            var hasErrors = false
            val doOnError = {err: VbmDeviceErrorCode ->
                AccessoryMetrics.cleanEnrollmentEntry()
                if (!hasErrors) {
                    // Only record the failure once.
                    hasErrors = true
                    Metrics.recordFailure(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.AUDIO_TRANSFER)
                }
                errorCallback(err)
            }
            val stopRecordingStatus = audioRecorder.stopRecordingWithTimeout()
            if (stopRecordingStatus == VbmDeviceErrorCode.SUCCESS) {
                successCallback()
            } else {
                doOnError(stopRecordingStatus)
            }
        }

    /**
     * Processes audio recorded by the accessory after the enrollment is stopped. It fetches
     * the audio headers and segments from the accessory and submits the resulting embeddings.
     *
     * @param successCallback Called when processing the recorded audio is successful.
     * @param errorCallback Called when any step fails.
     * @return The coroutine Job handling this operation.
     */
    fun processEnrollment(successCallback: () -> Unit,
                                       errorCallback: () -> Unit): Job =
        GlobalScope.launch(controllerContext) {
            // Each workflow handle is created once per controller. After cleanup the state becomes
            // CleaningUp, not Uninitialized, so a second call on the same controller fails this
            // check.
            check(audioProcessingState is AudioProcessingState.Uninitialized) {
                "Attempted to initialize already-initialized workflow"
            }

            // Keeps track of whether we already logged a failure, to ensure we don't log both
            // failure and success.
            var hasErrors = false

            // Define callbacks to reset metrics or record success/failure
            val doOnSuccess = {
                Logger.d(TAG, "Processed accessory enrollment, invoking successCallback")
                if (!hasErrors) {
                    Metrics.recordSuccess(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.AUDIO_TRANSFER)
                }
                Logger.d(TAG, "Processed accessory enrollment, invoked successCallback successfully")
                cleanUpResources()
                successCallback()
            }
            val doOnError = {
                Logger.d(TAG, "Processed accessory enrollment, invoking errorCallback")
                AccessoryMetrics.cleanEnrollmentEntry()
                if (!hasErrors) {
                    hasErrors = true
                    Metrics.recordFailure(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.AUDIO_TRANSFER)
                }
                Logger.d(TAG, "Processed accessory enrollment, invoked errorCallback successfully")
                cleanUpResources()
                errorCallback()
            }

            Logger.d(TAG, "Fetching and processing enrollment audio for accessory")

            // Initialize workflow handle
            audioProcessingState = AudioProcessingState.Initialized(createEnrollmentWorkflow())

            // Fetch enrollment audio headers
            val fetchHeaderStatus = audioRecorder.fetchRecordedAudioHeaders()
            if (fetchHeaderStatus != VbmDeviceErrorCode.SUCCESS) {
                doOnError()
                return@launch
            }

            // Fetch enrollment audio segments
            val fetchAudioSegmentsStatus = audioRecorder.fetchAudioSegments(::onReceiveAudio)
            if (fetchAudioSegmentsStatus != VbmDeviceErrorCode.SUCCESS) {
                doOnError()
                return@launch
            }

            // If all steps complete successfully, call the success callback
            (audioProcessingState as? AudioProcessingState.Initialized)?.workflow?.let { workflowHandle ->
                Logger.d(TAG, "About to flush embeddings.")
                // The flush runs after fetchAudioSegments returns. Each embedding is submitted
                // before doOnSuccess, so the cleanup it launches releases the handle only after
                // the embeddings are handed over.
                workflowHandle.flush().promptEmbeddings.map {
                    dataManager.submitAccessoryEmbedding(it.value)
                }
                Logger.d(TAG, "Successfully flushed embeddings.")
            }
            doOnSuccess()
        }

    /**
     * Validates the enrollment by checking the embeddings created during the process and verifying
     * if they meet the expected requirements. Records success or failure in metrics accordingly.
     *
     * @return Boolean indicating whether the enrollment data is valid.
     */
    fun validateEnrollment(numPrompts: Int) = runBlocking(controllerContext) {
        // runBlocking on the same single thread means this waits behind any queued cleanup. It
        // still throws if cleanup has not been scheduled yet.
        check(audioProcessingState is AudioProcessingState.CleaningUp) {
            "Attempted to validate an non-existing Dylan enrollment. This might mean that the Dylan " +
            "audio transfer is not complete and not all embeddings are generated yet."
        }
        val validated = dataManager.validateAccessoryEmbeddingsSingle()
        Logger.d(TAG, "Dylan enrollment validation result: $validated")
        if (validated) {
            // The prompt count is persisted only for a validated enrollment. A failed validation
            // instead discards the metrics entry.
            dataManager.saveEnrollmentMetadataToStorage(
                    "accessory_enrollment_number_of_prompts",
                    numPrompts.toString()
            )
            Metrics.recordSuccess(MetricMethod.ACCESSORY_ENROLL,
                    MetricFailureName.ENROLLMENT_VALIDATION)
        } else {
            AccessoryMetrics.cleanEnrollmentEntry()
            Metrics.recordFailure(MetricMethod.ACCESSORY_ENROLL,
                    MetricFailureName.ENROLLMENT_VALIDATION)
        }
        validated
    }

    /**
     * Resets the enrollment process, clearing any stored data related to enrollment for the accessory.
     *
     * @return The coroutine Job handling this operation.
     */
    fun resetEnrollment() = GlobalScope.launch(controllerContext) {
        Logger.d(TAG, "Resetting enrollment for accessory")
        AccessoryMetrics.cleanEnrollmentEntry()
        dataManager.resetAccessoryEnrollmentData()
    }

    /**
     * Saves the generated embeddings and metadata to persistent storage.
     *
     * @param successCallback Called when saving completes successfully.
     * @param errorCallback Called when an IO error occurs.
     * @return The coroutine Job handling this operation.
     */
    fun saveEnrollmentDataToStorage(successCallback: () -> Unit,
                                     errorCallback: () -> Unit) = GlobalScope.launch {
        // This launches on the default dispatcher rather than controllerContext. It is therefore
        // not serialized with the other controller operations.
        Logger.d(TAG, "Saving accessory embeddings to storage")
        try {
            dataManager.saveAccessoryEmbeddingToStorage()
            dataManager.saveMetadataToStorage()
            Metrics.recordSuccess(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.EMBEDDING_PERSISTENCE)
            successCallback()
        } catch (ioe: IOException) {
            Logger.e(TAG, "Failed to save accessory embeddings due to IO Exception. Calling errorCallback.", ioe)
            Metrics.recordFailure(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.EMBEDDING_PERSISTENCE)
            AccessoryMetrics.cleanEnrollmentEntry()
            errorCallback()
        }
    }

    /**
     * Synchronizes the enrolled state between the app and the accessory.
     *
     * @param successCallback Called when sync completes successfully.
     * @param errorCallback Called when a sync error occurs.
     * @return The coroutine Job handling this operation.
     */
    fun syncEnrolledStateWithAccessory(successCallback: () -> Unit,
                                                     errorCallback: (VbmDeviceErrorCode) -> Unit) = GlobalScope.launch(controllerContext) {
        val desiredState = VbmDeviceState.AudioCaptureIntended(true)
        // The successCallback runs before the end-to-end timer is stopped and the entry recorded.
        // Those steps, plus flushing pre-enrollment audio and clearing the enrollment state,
        // happen only on success.
        val errorCode = VbmConnectivityManager.setStateAndWaitForSyncState(desiredState, MetricMethod.ACCESSORY_ENROLL)
        if (errorCode != VbmDeviceErrorCode.SUCCESS) {
            errorCallback(errorCode)
        } else {
            successCallback()
            Metrics.recordSuccess(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.SYNC_ENROLLED_STATE)
            AccessoryMetrics.getEnrollmentEntry()?.stopTimer(MetricTimerName.END_TO_END)
            AccessoryMetrics.recordEnrollmentEntry()
            audioRecorder.flushPreEnrollmentAudio()
            VbmConnectivityManager.setEnrollmentState(false)
        }
    }

    /**
     * The returned Job is not awaited by its caller. Deletion reports success before the accessory
     * has confirmed the not-enrolled state, and a sync failure here is not reported.
     */
    private fun syncNotEnrolledStateWithAccessory() = GlobalScope.launch(controllerContext) {
        val desiredState = VbmDeviceState.AudioCaptureIntended(false)
        VbmConnectivityManager.setStateAndWaitForSyncState(desiredState, MetricMethod.ACCESSORY_ENROLL)
    }

    /**
     * Deletes the stored voice profile and embeddings for the accessory from local storage.
     *
     * @param successCallback Called when deletion completes successfully.
     * @param errorCallback Called with exception if deletion fails.
     * @return The coroutine Job handling this operation.
     */
    fun deleteVoiceProfileFromStorage(successCallback: (Boolean) -> Unit,
                                                    errorCallback: (Throwable) -> Unit) = GlobalScope.launch {
        // This runs on the default dispatcher, like saving. The enrolled flag is cleared only
        // after all three deletions succeed, and an IOException from any of them leaves the flag
        // unchanged.
        Logger.d(TAG, "Deleting accessory-enrolled voice profile from storage")
        try {
            dataManager.deleteAccessoryAudioArtifactsFromStorage()
            dataManager.deleteMetadataFromStorage()
            val isDeleted = dataManager.deleteAccessoryEmbeddingFromStorage()
            Logger.d(TAG, "Deleted accessory-enrolled voice profile from storage successfully")
            EnrollmentStatusPersistor.getInstance(context).setIsEnrolled(false)
            successCallback(isDeleted)
            Metrics.recordSuccess(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.VOICE_PROFILE_DELETION)
            syncNotEnrolledStateWithAccessory()
        } catch (ioe: IOException) {
            Logger.e(TAG, "Failed to delete accessory voice profile from storage", ioe)
            errorCallback(ioe)
            Metrics.recordFailure(MetricMethod.ACCESSORY_ENROLL, MetricFailureName.VOICE_PROFILE_DELETION)
        }
    }

    /* Internal helper functions. */

    /**
     * Cleans up resources used for audio processing and ends the workflow.
     */
    internal fun cleanUpResources() = GlobalScope.launch(controllerContext) {
        (audioProcessingState as? AudioProcessingState.Initialized)?.let { handler ->
            handler.workflow.journalConfig.let { journalConfig ->
                if (journalConfig is WorkflowConfiguration.JournalConfiguration.Enabled) {
                    // A constraint violation, such as a config already existing for this session
                    // ID, is only logged. Release and the state change below still happen.
                    try {
                        val datamartParam = UploadParamDataManager(context)
                        datamartParam.createUploadConfig(
                                DatamartUploadParam(
                                        sessionId = journalConfig.instanceId!!,
                                        journalPath = File(
                                                journalConfig.artifactDirectoryPath, journalConfig.instanceId!!
                                        ).absolutePath,
                                        workflowType = workflowType.name,
                                        isWorkflowSuccessful = true,
                                        createdTimestamp = System.currentTimeMillis(),
                                        // An enrollment is not a session, so it has no session durations.
                                        audioDurationMillis = 0L,
                                        speechDurationMillis = 0L
                                )
                        )
                    } catch (e: SQLiteConstraintException) {
                        Logger.d(
                                TAG,
                                "Unable to create Datamart upload parameter for accessory enrollment: " +
                                        "{ session ID: ${journalConfig.instanceId}}")
                    }
                }
            }
            // Release happens whether or not journaling is enabled. It is skipped entirely when
            // the state is not Initialized, so a repeated cleanup does nothing.
            handler.workflow.release()
            Logger.d(TAG, "Cleaning up resources for accessory enrollment")
            // This state is what validateEnrollment checks for. It is set only after the workflow
            // is released, so validation can only run once the embeddings have been flushed and
            // the handle has ended.
            audioProcessingState = AudioProcessingState.CleaningUp()
        }
    }

    /**
     * Handles incoming audio segments from the accessory and processes them through the workflow.
     *
     * @param audio The audio data received from the accessory.
     * @param startTime The start time of the audio segment.
     * @param endTime The end time of the audio segment.
     * @return The coroutine Job handling this operation.
     */
    private fun onReceiveAudio(audio: ByteArray, startTime: Date, endTime: Date) =
            GlobalScope.launch(controllerContext) {
                Logger.d(TAG, "Received audio from AccessoryEnrollmentAudioRecorder")
                // Every coroutine here runs on the single-threaded controllerContext, so audio
                // callbacks run strictly after the processEnrollment body that set Initialized.
                // Receiving audio before processEnrollment has created the workflow is treated as
                // a programming error.
                check(audioProcessingState !is AudioProcessingState.Uninitialized)
                // Copied into a local so the smart cast to Initialized holds. The property is a
                // mutable var and cannot be smart cast directly.
                val processingState = audioProcessingState
                if (processingState is AudioProcessingState.Initialized) {
                    dataManager.submitAccessoryAudioSegmentMetadata(startTime, endTime, audio)
                    Logger.d(TAG, "Audio start time: ${startTime.toGMTString()}, end time: ${endTime.toGMTString()}")
                    Logger.d(TAG, "Generating embedding(s) from audio")
                    processingState.workflow.submitOpusAudio(audio, startTime, endTime)
                    Logger.d(TAG, "Finished generating embedding(s) from audio")
                } else {
                    Logger.e(TAG, "AudioProcessingState is not initialized, audio will not be processed.")
                }
            }

    /**
     * Creates an enrollment workflow using the provided configuration.
     *
     * @return The created workflow handle.
     */
    internal fun createEnrollmentWorkflow(): BaseWorkflowHandle {
        val captureType = CaptureType.fromWorkflowType(workflowType)
        return EnrollmentWorkflowCreator.create(
                context = context.applicationContext,
                metricMethod = MetricMethod.ACCESSORY_ENROLL,
                voiceSegmentationConfig = WorkflowConfiguration.createEnrollmentConfiguration(captureType),
                audioPath = dataManager.generateAccessoryAudioFilePath(),
                journalConfig = JournalConfigurationBuilder.build(
                        context = context
                ),
                audioCaptureType = captureType
        )
    }
}
