/*
 * Runs two enrollment workflows side by side on the same audio and returns only the original
 * workflow's results. Each submit and flush goes to the shadow workflow first, then to the
 * original. After each submit, the two results' voice and embedding flags are compared. Terminal
 * prompt embeddings from both sides build up in two lists across the session, and flush compares
 * those lists pair by pair. Mismatches are logged, and they throw only when crash-on-mismatch is
 * enabled; release frees the shadow workflow first, then the original.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.enrollment.EnrollmentPromptSession.PromptEmbedding
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.tonesdk.ToneSDKEnrollmentWorkflow
import java.nio.ByteBuffer
import java.util.Date

/**
 * Every constructor argument goes to the original workflow, but the shadow receives only the
 * context, audio path, capture type and journal configuration.
 */
class ShadowEnrollmentWorkflow(
    context: Context,
    metricMethod: MetricMethod,
    logMetrics: Boolean,
    propagateMetrics: Boolean,
    writeMetrics: Boolean,
    metricsPath: String,
    audioPath: String,
    audioConfig: WorkflowConfiguration.AudioConfiguration,
    voiceSegmentationConfig: WorkflowConfiguration.VoiceSegmentationConfiguration,
    journalConfig: WorkflowConfiguration.JournalConfiguration,
    pryonLiteConfig: ByteBuffer,
    audioCaptureType: CaptureType,
    currentIsStoreBuild: Boolean,
    fillIntermediateResults: Boolean,
    shouldCrashOnShadowTestMismatch: Boolean
) : BaseWorkflowHandle(journalConfig) {

    // Whether to crash the workflow if there's a mismatch.
    private val shouldCrashOnMismatch: Boolean = shouldCrashOnShadowTestMismatch

    // This is the original workflow, which results are going to be returned to the caller
    private val originalWorkflow: BaseWorkflowHandle = EnrollmentWorkflow.create(
        context,
        metricMethod,
        logMetrics,
        propagateMetrics,
        writeMetrics,
        metricsPath,
        audioPath,
        audioConfig,
        voiceSegmentationConfig,
        journalConfig,
        pryonLiteConfig,
        audioCaptureType,
        currentIsStoreBuild,
        fillIntermediateResults,
    )

    // Shadow workflow whose results are only compared against the original workflow's results.
    private val toneSDKWorkflow: BaseWorkflowHandle = ToneSDKEnrollmentWorkflow(
        context,
        audioPath,
        audioCaptureType,
        journalConfig
    )

    /**
     * Holds the original workflow's terminal embeddings from every submit and flush, in arrival
     * order, because flush compares the two lists by position; nothing in this class empties
     * either list.
     */
    private val originalTerminalEmbeddings: ArrayList<PromptEmbedding> = ArrayList()
    /**
     * Shadow workflow terminal embeddings gathered over the whole session, compared at flush time.
     */
    private val toneSDKTerminalEmbeddings: ArrayList<PromptEmbedding> = ArrayList()

    /**
     * The shadow workflow gets the audio first, so if its submit throws, the original never sees
     * this chunk.
     */
    override fun doSubmitRawAudio(audio: ShortArray, startTime: Date, endTime: Date): EnrollmentWorkflowSubmitResult {
        // Also submit the audio to the shadow workflow. This submit result is only used for comparison.
        val toneSDKSubmitResult = toneSDKWorkflow.submitRawAudio(audio, startTime, endTime)
        // This is the result handed back to the caller.
        val originalSubmitResult = originalWorkflow.submitRawAudio(audio, startTime, endTime)
        // Only non-null entries whose isTerminal is true are kept; null and intermediate
        // embeddings are dropped.
        toneSDKSubmitResult.promptEmbeddings.forEach { if (it?.isTerminal == true) toneSDKTerminalEmbeddings.add(it) }

        originalSubmitResult.promptEmbeddings.forEach { promptEmbedding ->
            if (promptEmbedding?.isTerminal == true) {
                originalTerminalEmbeddings.add(promptEmbedding)
            }
        }

        // This check runs after both lists are updated, so when crashing is enabled a mismatch
        // throws with the embeddings already recorded and no result returned for this chunk.
        assertSubmitResultsMatch(originalSubmitResult, toneSDKSubmitResult)

        return originalSubmitResult
    }

    /**
     * Follows the same sequence as the raw-audio path, passing the encoded Opus bytes unchanged to
     * both workflows.
     */
    override fun doSubmitOpusAudio(audio: ByteArray, startTime: Date, endTime: Date): EnrollmentWorkflowSubmitResult {
        // Also submit the audio to the shadow workflow. This submit result is only used for comparison.
        val toneSDKSubmitResult = toneSDKWorkflow.submitOpusAudio(audio, startTime, endTime)
        val originalSubmitResult = originalWorkflow.submitOpusAudio(audio, startTime, endTime)
        toneSDKSubmitResult.promptEmbeddings.forEach { if (it?.isTerminal == true) toneSDKTerminalEmbeddings.add(it) }

        originalSubmitResult.promptEmbeddings.forEach { promptEmbedding ->
            if (promptEmbedding?.isTerminal == true) {
                originalTerminalEmbeddings.add(promptEmbedding)
            }
        }

        assertSubmitResultsMatch(originalSubmitResult, toneSDKSubmitResult)

        return originalSubmitResult
    }

    /**
     * Follows the same sequence again, giving both workflows the same WAV file path.
     */
    override fun doSubmitWavAudio(wavFilePath: String, startTime: Date, endTime: Date): EnrollmentWorkflowSubmitResult {
        // Also submit the audio to the shadow workflow. This submit result is only used for comparison.
        val toneSDKSubmitResult = toneSDKWorkflow.submitWavAudio(wavFilePath, startTime, endTime)
        val originalSubmitResult = originalWorkflow.submitWavAudio(wavFilePath, startTime, endTime)
        toneSDKSubmitResult.promptEmbeddings.forEach { if (it?.isTerminal == true) toneSDKTerminalEmbeddings.add(it) }

        originalSubmitResult.promptEmbeddings.forEach { promptEmbedding ->
            if (promptEmbedding?.isTerminal == true) {
                originalTerminalEmbeddings.add(promptEmbedding)
            }
        }

        assertSubmitResultsMatch(originalSubmitResult, toneSDKSubmitResult)

        return originalSubmitResult
    }

    /**
     * Compares only the containsVoice and containsEmbedding flags; embedding values are checked
     * later, at flush. For example, original containsVoice true and shadow false logs an error and
     * makes the overall match false.
     */
    private fun assertSubmitResultsMatch(originalResult: EnrollmentWorkflowSubmitResult, toneSDKResult: EnrollmentWorkflowSubmitResult) {
        val doContainsVoiceMatch = originalResult.containsVoice == toneSDKResult.containsVoice
        if (!doContainsVoiceMatch) {
            Logger.e("ShadowEnrollmentWF", "Contains voice does not match for submit. " +
                    "Original contains voice: ${originalResult.containsVoice}, " +
                    "toneSDK contains voice: ${toneSDKResult.containsVoice}")
        }

        val doContainsEmbeddingMatch = originalResult.containsEmbedding == toneSDKResult.containsEmbedding
        if (!doContainsEmbeddingMatch) {
            Logger.e("ShadowEnrollmentWF", "Contains embedding does not match for submit. " +
                    "Original contains embedding: ${originalResult.containsEmbedding}, " +
                    "tonesdk contains embedding: ${toneSDKResult.containsEmbedding}")
        }

        // Both flags are checked and logged separately before this combination, so a double
        // mismatch produces two error lines before any throw.
        val doSubmitResultsMatch = doContainsVoiceMatch && doContainsEmbeddingMatch

        // This summary is logged on every submit, whether the flags match or not.
        Logger.d("ShadowEnrollmentWF", "doContainsVoiceMatch: $doContainsVoiceMatch, " +
                "doContainsEmbeddingMatch: $doContainsEmbeddingMatch, doSubmitResultsMatch: $doSubmitResultsMatch")

        // When crashing is disabled, a mismatch is only logged and the caller still gets the
        // original result.
        if (!doSubmitResultsMatch && shouldCrashOnMismatch) {
            throw RuntimeException("Original and toneSDK submit results do not match.")
        }
    }

    /**
     * Flushes the shadow workflow before the original; if the shadow flush throws, the original is
     * never flushed.
     */
    override fun doFlush(): EnrollmentWorkflowFlushResult {
        // Flush the shadow workflow.
        val toneSDKFlushResult = toneSDKWorkflow.flush()

        // Flush the original workflow.
        val originalFlushResult = originalWorkflow.flush()

        // Add prompt embeddings to list of terminal embeddings to compare later.
        toneSDKFlushResult.promptEmbeddings.map { toneSDKTerminalEmbeddings.add(it) }
        // Flush embeddings are appended with no isTerminal filter, unlike the submit paths; map is
        // used only for its side effect, and its list of booleans is discarded.
        originalFlushResult.promptEmbeddings.map { originalTerminalEmbeddings.add(it) }

        // Compare the prompt embeddings.
        assertTerminalEmbeddingsMatch(originalTerminalEmbeddings, toneSDKTerminalEmbeddings)

        // The original flush result is returned even after logged mismatches when crashing is
        // disabled.
        return originalFlushResult
    }

    /**
     * Checks the counts first, then the pairs. With crashing disabled, a count mismatch continues,
     * and zip stops at the shorter list. For example, 3 original and 2 shadow embeddings logs the
     * count error, compares only the first two pairs, and leaves the third unchecked.
     */
    private fun assertTerminalEmbeddingsMatch(originalTerminalEmbeddings: ArrayList<PromptEmbedding>, toneSDKTerminalEmbeddings: ArrayList<PromptEmbedding>) {
        // Assert the lists are the same size.
        if (toneSDKTerminalEmbeddings.size != originalTerminalEmbeddings.size) {
            val logMessage = "Original and ToneSDK terminal embeddings count do not match. Original count: ${originalTerminalEmbeddings.size}, ToneSDK count: ${toneSDKTerminalEmbeddings.size}"
            Logger.e("ShadowEnrollmentWF", logMessage)

            if (shouldCrashOnMismatch) {
                throw RuntimeException(logMessage)
            }
        }
        // Loop over each terminal embedding in both lists and make sure the toneSDK embedding matches the original one.
        originalTerminalEmbeddings.zip(toneSDKTerminalEmbeddings).forEach { (originalEmbedding, toneSDKEmbedding) ->
            val doEmbeddingsMatch = originalEmbedding.value.contentEquals(toneSDKEmbedding.value) &&
                    originalEmbedding.isTerminal == toneSDKEmbedding.isTerminal
            // A pair matches only when the values are equal element by element with no tolerance
            // and the isTerminal flags agree.
            if (!doEmbeddingsMatch) {
                val logMessage = "Original and ToneSDK terminal embeddings do not match. Original: $originalEmbedding, toneSDK: $toneSDKEmbedding"
                Logger.e("ShadowEnrollmentWF", logMessage)

                // With crashing enabled, the first mismatching pair throws and the remaining pairs
                // are not checked.
                if (shouldCrashOnMismatch) {
                    throw RuntimeException(logMessage)
                }
            }
        }
        Logger.d("ShadowEnrollmentWF", "Original and ToneSDK terminal embeddings match")
    }

    override fun doRelease() {
        // The shadow workflow is released first; if that call throws, the original workflow is not
        // released.
        toneSDKWorkflow.release()
        originalWorkflow.release()
    }
}
