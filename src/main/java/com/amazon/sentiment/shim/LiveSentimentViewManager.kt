/*
 * Exposes a native live-sentiment view to React Native, giving each created view its own
 * LiveModeWorkflowController, stored on the view as a tag, which builds an audio workflow on
 * demand and feeds sentiment results back into the view. Record toggles from the view, the
 * stopRecording command from JavaScript and view teardown all act through that controller, and
 * outcomes reach JavaScript as device events prefixed with the manager's name. Microphone
 * permission is checked when a view is created and on every toggle, throwing if it is missing.
 * Completed sessions are scheduled for upload and reported as completed or invalid by their stored
 * segment count.
 */
package com.amazon.sentiment.shim

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import com.amazon.sentiment.AudioProcessor
import com.amazon.sentiment.AudioRecordingToggleResult
import com.amazon.sentiment.EnrollmentDataManager
import com.amazon.sentiment.HdsUploadManager
import com.amazon.sentiment.JournalConfigurationBuilder
import com.amazon.sentiment.SentimentFlushData
import com.amazon.sentiment.SentimentResult
import com.amazon.sentiment.SessionWithId
import com.amazon.sentiment.Workflow
import com.amazon.sentiment.WorkflowConfiguration
import com.amazon.sentiment.common.WorkflowType
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.library.R
import com.amazon.sentiment.persistence.SessionPersistor
import com.amazon.sentiment.widget.LiveSentimentView
import com.amazon.sentiment.workflow.LiveModeWorkflowController
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.launch
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

/**
 * The command name and id are registered together in getCommandsMap, and receiveCommand matches
 * only on the id, so the two must stay paired.
 */
private const val COMMAND_NAME_STOP_RECORDING = "stopRecording"
private const val COMMAND_ID_STOP_RECORDING = 0

class LiveSentimentViewManager(val reactContext: ReactApplicationContext) :
    ViewGroupManager<LiveSentimentView>() {

    companion object {
        /**
         * Used as the log tag for the missing-embedding warning.
         */
        var TAG = "LiveSentimentViewMngr"
    }

    private val journalDirectory = reactContext.filesDir

    @ReactProp(name = "showEmojis")
    fun setShowEmojis(view: LiveSentimentView, showEmojis: Boolean) {
        view.setShowEmojis(showEmojis)
    }

    @ReactProp(name = "accountForLivePageToggle")
    fun setAccountForLivePageToggle(
        view: LiveSentimentView,
        accountForLivePageToggle: Boolean
    ) {
        view.setAccountForLivePageToggle(accountForLivePageToggle)
    }

    override fun getName(): String {
        return "LiveSentimentViewManager"
    }

    override fun createViewInstance(reactContext: ThemedReactContext): LiveSentimentView {
        // Throws before any view is built, so on API 23 and above no view exists without the
        // record-audio grant.
        checkMicrophonePermissions()

        val view = LiveSentimentView(reactContext)

        val onEmotionResult: (SentimentResult) -> Unit = { result ->
            view.submitWorkflowResult(result)
        }

        // Emits exactly one event per call: a null id, an id with no stored session, or a session
        // with zero segments all end in onSessionInvalid, while a session with one or more
        // segments sends onSessionCompleted with the session as payload.
        val onSessionCompleted: suspend (String?) -> Unit = session@{ sessionId ->
            sessionId?.let {
                // The upload is scheduled for every non-null id in its own coroutine, before and
                // regardless of the session read or segment count below.
                GlobalScope.launch {
                    HdsUploadManager(reactContext).scheduleUploadSession(sessionId) }
                val session = SessionPersistor.getInstance(reactContext).read(sessionId)
                session?.let { session ->
                    if (session.segmentCount > 0) {
                        sendEvent(
                            reactContext,
                            name + ":onSessionCompleted",
                            SessionWithId(sessionId, session).toWritableMap()
                        )
                    } else {
                        sendEvent(reactContext, name + ":onSessionInvalid")
                    }
                    // Leaves the lambda so the trailing invalid event is not sent a second time
                    // for a session that was found.
                    return@session
                }
            }
            sendEvent(reactContext, name + ":onSessionInvalid")
        }

        // Factory handed to the controller; a missing speaker embedding only logs a warning, and
        // the workflow is still created with a null embedding.
        val createWorkflow: () -> AudioProcessor<Boolean, SentimentFlushData> = {
            val embedding = EnrollmentDataManager.getAppEmbeddingFromStorage(reactContext)
            if (embedding == null) {
                Logger.w(TAG, "No Embeddings found. Ensure that user has completed Speaker Id Enrollment.")
            }
            Workflow.create(
                context = reactContext,
                metricMethod = MetricMethod.WORKFLOW,
                workflowType = WorkflowType.LIVE_MODE,
                voiceSegmentationConfig = WorkflowConfiguration.createApplicationConfiguration(),
                journalConfig = JournalConfigurationBuilder.build(reactContext),
                speakerEmbedding = embedding,
                onSentimentResult = onEmotionResult
            )
        }

        val workflowController = LiveModeWorkflowController(
            reactContext.applicationContext,
            createWorkflow,
            onSessionCompleted
        )
        // The controller is kept on the view so onDropViewInstance and receiveCommand can fetch
        // it; both cast the tag unchecked, so it must be set here before the view is returned.
        view.setTag(R.id.com_amazon_sentiment_workflow_accumulator_tag_id, workflowController)
        // The callback receives the view's current recording flag and returns true when the toggle
        // succeeded, false when starting failed.
        view.setOnRecordToggle {
            when (val result = toggleAudioRecording(workflowController, it)) {
                is AudioRecordingToggleResult.Started -> {
                    // The start counter is recorded without an explicit value.
                    Metrics.recordCounter(
                        MetricMethod.LIVE_MODE,
                        MetricCounterName.LIVE_MODE_BUTTON_START,
                    )

                    sendEvent(reactContext, name + ":onRecordingStarted")
                    true
                }
                is AudioRecordingToggleResult.Stopped -> {
                    // A button stop records 1 for the button counter and 0 for the no-button
                    // counter; the command path in receiveCommand records the reverse, so the pair
                    // separates user stops from programmatic ones while both count one session
                    // stop.
                    Metrics.recordCounter(
                        MetricMethod.LIVE_MODE,
                        MetricCounterName.LIVE_MODE_BUTTON_STOP,
                        1.0
                    )
                    Metrics.recordCounter(
                        MetricMethod.LIVE_MODE,
                        MetricCounterName.LIVE_MODE_NO_BUTTON_STOP,
                        0.0
                    )
                    Metrics.recordCounter(
                        MetricMethod.LIVE_MODE,
                        MetricCounterName.LIVE_MODE_SESSION_STOP,
                        1.0
                    )

                    sendEvent(reactContext, name + ":onRecordingStopped")
                    true
                }
                is AudioRecordingToggleResult.Failed -> {
                    // The start-failed event, with the failure as payload, is sent only when the
                    // toggle was an attempt to start.
                    if (!it) {
                        sendEvent(
                            reactContext,
                            name + ":onRecordingStartFailed",
                            result.toWritableMap()
                        )
                    }
                    false
                }
            }
        }
        return view
    }

    /**
     * Stops audio processing when React discards the view, so capture does not outlive it.
     */
    override fun onDropViewInstance(view: LiveSentimentView) {
        val workflowController =
            view.getTag(R.id.com_amazon_sentiment_workflow_accumulator_tag_id) as LiveModeWorkflowController
        workflowController.stopAudioProcessing()
    }

    override fun receiveCommand(view: LiveSentimentView, commandId: Int, args: ReadableArray?) {
        val workflowController =
            view.getTag(R.id.com_amazon_sentiment_workflow_accumulator_tag_id) as LiveModeWorkflowController

        when (commandId) {
            COMMAND_ID_STOP_RECORDING -> {
                Metrics.recordCounter(
                    MetricMethod.LIVE_MODE,
                    MetricCounterName.LIVE_MODE_BUTTON_STOP,
                    0.0
                )
                Metrics.recordCounter(
                    MetricMethod.LIVE_MODE,
                    MetricCounterName.LIVE_MODE_NO_BUTTON_STOP,
                    1.0
                )
                Metrics.recordCounter(
                    MetricMethod.LIVE_MODE,
                    MetricCounterName.LIVE_MODE_SESSION_STOP,
                    1.0
                )

                // Unlike the toggle path, no onRecordingStopped event is emitted; the view is
                // moved to its ready state directly instead.
                workflowController.stopAudioProcessing()
                view.transitionToReadyState()
            }
        }
    }

    override fun getCommandsMap(): MutableMap<String, Int> {
        // Exposes the command name to JavaScript, mapped to the id that receiveCommand switches
        // on.
        return MapBuilder.of(COMMAND_NAME_STOP_RECORDING, COMMAND_ID_STOP_RECORDING)
    }

    /**
     * With isRecording true the controller is stopped and the result is always Stopped; with false
     * the controller's own start result is returned, which the callback handles as Started or
     * Failed.
     */
    internal fun toggleAudioRecording(controller: LiveModeWorkflowController, isRecording: Boolean): AudioRecordingToggleResult {
        // Ensure that microphone permissions are granted before attempting to use the AudioRecord API otherwise
        // we may not be able to render the file.
        checkMicrophonePermissions()

        if (isRecording) {
            controller.stopAudioProcessing()
            return AudioRecordingToggleResult.Stopped
        }
        return controller.startAudioProcessing()
    }

    /**
     * A null params emits the event with no payload; events go to the global device emitter, so
     * the name prefix is what ties them to this manager.
     */
    fun sendEvent(context: ThemedReactContext, eventName: String, params: WritableMap? = null) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
    }

    /**
     * Ensures that microphone permissions are granted before attempting to use the AudioRecord API otherwise
     * we will not be able to render the file.
     */
    @Throws(MicrophonePermissionsError::class)
    private fun checkMicrophonePermissions(): Boolean {
        // Runtime permission checks exist only from API 23; below that the method returns true
        // without checking, and it never returns false since a missing grant throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (reactContext.checkSelfPermission(
                    Manifest.permission.RECORD_AUDIO
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                throw MicrophonePermissionsError()
            }
        }

        return true
    }

    /**
     * The message directs the JavaScript side to request microphone permission before rendering
     * the view.
     */
    class MicrophonePermissionsError : Exception(
        "Missing permissions for microphone. Permissions must be requested from ReactNative " +
            "before attempting to render this Native View."
    )
}
