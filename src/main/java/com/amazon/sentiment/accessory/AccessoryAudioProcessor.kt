/*
 * Loads a stored accessory capture by id and rejects it if the capture or its session id is
 * missing. It then waits for any pending re-enrollment and hands the capture to
 * AccessoryWorkflowOrchestrator. processCapture calls orchestrateAccessoryWorkflow, which runs
 * waitReenrollmentProcess before processAudioForCapture, so audio processing starts only after the
 * wait loop ends. Start counters are recorded only after that call returns, and are split by
 * capture reason.
 */
package com.amazon.sentiment.accessory

import android.content.Context

import com.amazon.sentiment.EnrollmentDataManager
import com.amazon.sentiment.ModelArtifactVersion
import com.amazon.sentiment.ReenrollmentController
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.AccessoryCaptureDataManager
import com.amazon.sentiment.persistence.CaptureReason
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.delay

class AccessoryAudioProcessor(private val appContext: Context) {

    private val captureDataManager = AccessoryCaptureDataManager(appContext)
    /**
     * One EnrollmentDataManager instance is passed to both ModelArtifactVersion and
     * ReenrollmentController, so the wait loop's two checks read through the same manager.
     */
    private val dataManager = EnrollmentDataManager(appContext)
    private val modelArtifactVersion = ModelArtifactVersion(dataManager)
    private val reenrollmentController = ReenrollmentController(appContext, dataManager)

    private val LOG_TAG = "AccessoryAudioProcessor"

    suspend fun processCapture(captureId: Long) {
        Logger.d(LOG_TAG, "Processing capture with id: $captureId")
        val capture = captureDataManager.getAccessoryCapture(captureId)
        // A missing capture is logged and counted as an error metric, and the method returns
        // without throwing.
        if (capture == null) {
            Logger.e(LOG_TAG, "getAccessoryCapture[captureId: $captureId] failed. Not processing capture.")
            Metrics.recordError(MetricMethod.PERSIST, MetricErrorName.ACCESSORY_AUDIO_PROCESSOR_CAPTURE_NOT_FOUND)
            return
        }
        val sessionId = capture.sessionId
        // This check also lets the compiler treat sessionId as a non-null String, which
        // orchestrateAccessoryWorkflow requires.
        if (sessionId == null) {
            Logger.e(
                LOG_TAG,
                "AccessoryAudioProcessor was not provided a sessionId. Not processing capture $captureId"
            )
            Metrics.recordError(MetricMethod.PERSIST, MetricErrorName.ACCESSORY_AUDIO_PROCESSOR_SESSION_NOT_FOUND)
            return
        }

        Logger.d(
            LOG_TAG,
            "Begin workflow orchestration for capture " +
                    "[captureId: $captureId , type: ${capture.reason}, pendingSessionId: ${capture.sessionId}]"
        )

        // Because this suspends through the re-enrollment wait, the start counters below can lag
        // the capture by minutes, and they are skipped if this call throws.
        orchestrateAccessoryWorkflow(appContext, captureId, sessionId)
        Metrics.recordCounter(MetricMethod.ACCESSORY_SYNC, MetricCounterName.AUDIO_PROCESSOR_JOB_STARTED)
        // Reasons other than Scheduled and User fall into the unknown counter.
        when (capture.reason) {
            CaptureReason.Scheduled -> Metrics.recordCounter(
                MetricMethod.ACCESSORY_SYNC,
                MetricCounterName.AUDIO_PROCESSOR_JOB_STARTED_AUTO_DUTY_CYCLE
            )

            CaptureReason.User -> Metrics.recordCounter(
                MetricMethod.ACCESSORY_SYNC,
                MetricCounterName.AUDIO_PROCESSOR_JOB_STARTED_MANUAL_MODE
            )

            else -> Metrics.recordCounter(
                MetricMethod.ACCESSORY_SYNC,
                MetricCounterName.AUDIO_PROCESSOR_JOB_STARTED_UNKNOWN
            )
        }
    }

    internal suspend fun orchestrateAccessoryWorkflow(appContext: Context, captureId: Long, pendingSessionId: String) {
        val orchestrator = AccessoryWorkflowOrchestrator(appContext, onWorkflowError = { /*Do Nothing*/ })
        // Waiting first means the orchestrator processes audio only after re-enrollment is no
        // longer pending or the wait has run out.
        waitReenrollmentProcess(appContext)
        orchestrator.processAudioForCapture(captureId, pendingSessionId)
    }

    // Polls until accessory re-enrollment is no longer pending, up to a fixed number of checks.
    internal suspend fun waitReenrollmentProcess(appContext: Context) {
        // Each pass waits only while both conditions hold: 100 passes × 3000 ms gives at most
        // about 300 seconds. After the last delay the loop ends without rechecking, and processing
        // continues either way.
        val checkRepeats = 100
        val checkWaitTimeMillis: Long = 3000
        for(i in 1..checkRepeats) {
            if(reenrollmentController.isAccessoryReenrollmentNecessary() &&
                    modelArtifactVersion.areModelArtifactVersionsDifferent()) {
                delay(checkWaitTimeMillis)
            } else {
                break
            }
        }
    }
}
