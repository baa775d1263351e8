/*
 * Builds the handle that runs voice enrollment, choosing between two implementations with a
 * private compile-time flag. When the flag is on, every argument plus the mismatch-crash setting
 * goes to ShadowEnrollmentWorkflow. When it is off, ToneSDKEnrollmentWorkflow receives only the
 * context, audio path, capture type and journal settings. Both are returned as BaseWorkflowHandle,
 * so callers do not see which one was built.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.library.R
import com.amazon.sentiment.tonesdk.ToneSDKEnrollmentWorkflow
import com.amazon.wellness.platform.buildinfo.BuildInfo
import java.io.File
import java.nio.ByteBuffer

object EnrollmentWorkflowCreator {
    /** Runs the shadow workflow to test parity with the ToneSDK enrollment workflow. */
    private val shouldShadowTest = false
    /**
     * Forwarded to the shadow workflow only; the ToneSDK branch ignores it.
     */
    private var shouldCrashOnShadowTestMismatch = true

    /**
     * Default arguments are evaluated at each call that omits them, whichever branch runs. So the
     * metrics and audio paths are resolved under context.filesDir, and the config blob is loaded,
     * even when the ToneSDK branch then drops them. With the flag false as declared, every call
     * takes the second branch.
     */
    fun create(
        context: Context,
        metricMethod: MetricMethod,
        logMetrics: Boolean = false,
        propagateMetrics: Boolean = false,
        writeMetrics: Boolean = false,
        metricsPath: String = File(context.filesDir, context.getString(R.string.default_metrics_name))
            .toString(),
        audioPath: String = File(context.filesDir, context.getString(R.string.default_recording_name))
            .toString(),
        audioConfig: WorkflowConfiguration.AudioConfiguration = WorkflowConfiguration.AudioConfiguration(1, 16000),
        voiceSegmentationConfig: WorkflowConfiguration.VoiceSegmentationConfiguration,
        journalConfig: WorkflowConfiguration.JournalConfiguration = WorkflowConfiguration.JournalConfiguration.Disabled(),
        pryonLiteConfig: ByteBuffer = PryonLiteConfig.loadConfigBlob(context),
        audioCaptureType: CaptureType,
        currentIsStoreBuild: Boolean = BuildInfo.current().isStoreBuild,
        fillIntermediateResults: Boolean = true,
    ): BaseWorkflowHandle = when (shouldShadowTest) {
        true -> {
            Logger.d(LOG_TAG, "Shadow EnrollmentWorkflow Parity testing..., $audioCaptureType")
            ShadowEnrollmentWorkflow(
                context = context,
                metricMethod = metricMethod,
                logMetrics = logMetrics,
                propagateMetrics = propagateMetrics,
                writeMetrics = writeMetrics,
                metricsPath = metricsPath,
                audioPath = audioPath,
                audioConfig = audioConfig,
                voiceSegmentationConfig = voiceSegmentationConfig,
                journalConfig = journalConfig,
                pryonLiteConfig = pryonLiteConfig,
                audioCaptureType = audioCaptureType,
                currentIsStoreBuild = currentIsStoreBuild,
                fillIntermediateResults = fillIntermediateResults,
                shouldCrashOnShadowTestMismatch = shouldCrashOnShadowTestMismatch,
            )
        }
        false -> {
            // The metrics, voice segmentation, audio format, config blob and build-type arguments
            // are not passed on here.
            Logger.d(LOG_TAG, "Using enrollment flow defined in ToneSDK, $audioCaptureType")
            ToneSDKEnrollmentWorkflow(
                context = context,
                audioPath = audioPath,
                audioCaptureType = audioCaptureType,
                journalConfig = journalConfig,
            )
        }
    }

    private const val LOG_TAG = "EnrollmentWFCreator"
}
