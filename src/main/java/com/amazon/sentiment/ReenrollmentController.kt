/*
 * Rebuilds stored speaker embeddings from previously recorded wav artifacts, with one path for app
 * enrollment and one for accessory enrollment. Each path resets stored enrollment data, feeds the
 * audio files in sorted order through the workflow helper, hands the resulting embeddings to the
 * data manager, records a count metric, validates and then saves to storage. The app path submits
 * the filtered, accumulated embedding set after each productive file and stops before validation
 * and saving when too few files produced embeddings. The accessory path submits each embedding on
 * its own and validates and saves whatever the count. The two check methods require both audio
 * artifacts and an embedding already in storage.
 */
package com.amazon.sentiment

import android.content.Context

import com.amazon.sentiment.enrollment.EnrollmentPromptEmbeddingFilter
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

import java.io.IOException

/** Handles reenrollment with client-provided wav artifacts. */
class ReenrollmentController(
    private val context: Context,
    private val dataManager: EnrollmentDataManager,
    private val reEnrollmentWorkflowHelper: ReEnrollmentWorkflowHelper = ReEnrollmentWorkflowHelper(),
    private val enrollmentPromptEmbeddingFilter: EnrollmentPromptEmbeddingFilter = EnrollmentPromptEmbeddingFilter(),
) {
    /** Function to regenerates the app enrolled SpeakerId embeddings using pre-recorded audio */
    fun regenerateAppEnrolledSpeakerIdEmbeddings() {
        // Stored app enrollment data and the helper's embeddings are cleared first, so every
        // embedding submitted below comes only from this run's audio.
        dataManager.resetAppEnrollmentData()
        reEnrollmentWorkflowHelper.speakerEmbeddings.clear()

        // The artifacts are sorted before processing, so files are submitted in their natural sort
        // order whatever order the data manager returns them in.
        val wavArtifacts = dataManager.getAppEnrollmentAudioArtifacts()

        Logger.d(
            TAG,
            "Creating Application Reenrollment workflow and submitting audio for ${wavArtifacts.size}" +
                " wavArtifacts.",
        )
        // This counts files, not embeddings: with three files where the second yields nothing, the
        // count is 2 even if the others yield several embeddings each.
        val appEmbeddingCount =
            wavArtifacts.sorted().count { wav ->
                val embeddingCountBefore = reEnrollmentWorkflowHelper.speakerEmbeddings.size
                // Each call builds a fresh workflow for a single file tagged as an application
                // capture, and its prompt embeddings are appended to the helper's shared list.
                reEnrollmentWorkflowHelper
                    .createEnrollmentWorkflowAndSubmitAndFlushAudio(
                        context,
                        MetricMethod.REENROLLMENT,
                        wav,
                        CaptureType.APPLICATION,
                    )
                    .promptEmbeddings
                    .forEach { reEnrollmentWorkflowHelper.speakerEmbeddings.add(it) }
                // Embeddings accumulate in the helper across files, and each submission passes the
                // whole filtered set so far; a file counts only if its submit or flush added
                // embeddings.
                if (reEnrollmentWorkflowHelper.speakerEmbeddings.size > embeddingCountBefore) {
                    // The filter sees the full accumulated list, so the last submit carries
                    // results from every file so far. For example, file A giving 2 embeddings and
                    // file B giving 1 leads to a second submit of the filtered 3.
                    val filteredEmbeddings =
                        enrollmentPromptEmbeddingFilter.filter(reEnrollmentWorkflowHelper.speakerEmbeddings)
                    dataManager.submitAppEmbeddings(filteredEmbeddings)

                    return@count true
                }
                return@count false
            }
        Logger.d(TAG, "Num of audio files that generated app embeddings: $appEmbeddingCount")
        // The counter is recorded before the threshold check, so it is emitted even for runs that
        // then fail.
        val generatedEmbeddingsMetric = Metrics.createEvent(MetricMethod.ENROLL)
        generatedEmbeddingsMetric.addCounter(
            "reenroll_app_embeddings_generated_for_audio_count",
            appEmbeddingCount.toDouble(),
        )
        Metrics.recordEvent(generatedEmbeddingsMetric)

        // With a minimum of 3, a count of 2 records the failure counter and returns, so neither
        // validation nor the storage save runs.
        if (appEmbeddingCount < MIN_NUM_AUDIOS_FOR_APP_REENROLLMENT) {
            Logger.e(TAG, "Failed to generate enough app embeddings to validate")
            val failureMetric = Metrics.createEvent(MetricMethod.ENROLL)
            failureMetric.addCounter("reenroll_app_not_enough_embeddings_to_validate", 1.0)
            Metrics.recordEvent(failureMetric)
            return
        }
        // Only after validation passes are the model artifact type and version pairs written
        // through the data manager.
        if (dataManager.validateAppEnrollment()) {
            val appModelArtifacts = ModelArtifactVersion(dataManager).getNewModelArtifactVersions()
            appModelArtifacts.forEach { (modelArtifactType, modelArtifactVersion) ->
                dataManager.saveModelArtifactVersionToStorage(modelArtifactType, modelArtifactVersion)
            }
            Metrics.recordSuccess(MetricMethod.ENROLL, MetricFailureName.APP_REENROLLMENT)
            Logger.d(TAG, "Successfully regenerated App enrolled SpeakerId embedding ")
        } else {
            Logger.e(TAG, "Failed validation during App enrolled SpeakerId embedding re-generation")
            Metrics.recordFailure(MetricMethod.ENROLL, MetricFailureName.APP_REENROLLMENT)
        }

        // The save runs whether validation passed or failed. An IOException is logged and recorded
        // as a failure instead of propagating, while other exceptions still propagate to the
        // caller.
        try {
            dataManager.saveAppEmbeddingToStorage()
            Metrics.recordSuccess(
                MetricMethod.REENROLLMENT,
                MetricFailureName.APP_REENROLLMENT_SAVE_EMBEDDING_TO_STORAGE,
            )
        } catch (e: IOException) {
            Logger.e(TAG, "Failed to save app embedding to storage", e)
            Metrics.recordFailure(
                MetricMethod.REENROLLMENT,
                MetricFailureName.APP_REENROLLMENT_SAVE_EMBEDDING_TO_STORAGE,
            )
        }
    }

    /** Function to regenerate the accessory enrolled SpeakerId embeddings using pre-recorded audio */
    fun regenerateAccessoryEnrolledSpeakerIdEmbeddings() {
        // Unlike the app path, the helper's speakerEmbeddings list is neither cleared nor used
        // here, because each embedding is submitted straight to the data manager.
        dataManager.resetAccessoryEnrollmentData()

        val wavArtifacts = dataManager.getAccessoryEnrollmentAudioArtifacts()

        Logger.d(
            TAG,
            "Creating Accessory Reenrollment workflow and submitting audio for ${wavArtifacts.size}" +
                " wavArtifacts.",
        )
        // The lambda returns true for every file, so the count equals the number of artifacts
        // processed, including files that yielded no embeddings.
        val accessoryEmbeddingCount =
            wavArtifacts.sorted().count { wav ->
                reEnrollmentWorkflowHelper
                    .createEnrollmentWorkflowAndSubmitAndFlushAudio(
                        context,
                        MetricMethod.REENROLLMENT,
                        wav,
                        CaptureType.ACCESSORY,
                    )
                    .promptEmbeddings
                    .forEach { promptEmbedding ->
                        val embedding = promptEmbedding.value
                        // Each embedding's value is submitted one at a time with no filtering
                        // step.
                        dataManager.submitAccessoryEmbedding(embedding)
                    }
                return@count true
            }
        Logger.d(TAG, "Num of audio files that generated accessory embeddings: $accessoryEmbeddingCount")
        val generatedEmbeddingsMetric = Metrics.createEvent(MetricMethod.ENROLL)
        generatedEmbeddingsMetric.addCounter(
            "reenroll_accessory_embeddings_generated_for_audio_count",
            accessoryEmbeddingCount.toDouble(),
        )
        Metrics.recordEvent(generatedEmbeddingsMetric)
        // There is no minimum-count guard on this path, so validation runs even when no embeddings
        // were submitted.
        if (dataManager.validateAccessoryEmbeddingsSingle()) {
            Metrics.recordSuccess(MetricMethod.ENROLL, MetricFailureName.ACCESSORY_REENROLLMENT)
            Logger.d(TAG, "Successfully regenerated accessory enrolled SpeakerId embedding ")
        } else {
            Logger.e(TAG, "Failed validation during accessory enrolled SpeakerId embedding re-generation")
            Metrics.recordFailure(MetricMethod.ENROLL, MetricFailureName.ACCESSORY_REENROLLMENT)
        }

        // Both saves share one try block. If the embedding save throws an IOException, the
        // metadata save is skipped and a single failure is recorded.
        try {
            dataManager.saveAccessoryEmbeddingToStorage()
            dataManager.saveMetadataToStorage()
            Metrics.recordSuccess(
                MetricMethod.REENROLLMENT,
                MetricFailureName.ACCESSORY_REENROLLMENT_SAVE_EMBEDDING_TO_STORAGE,
            )
        } catch (e: IOException) {
            Logger.e(TAG, "Failed to save accessory embedding to storage", e)
            Metrics.recordFailure(
                MetricMethod.REENROLLMENT,
                MetricFailureName.ACCESSORY_REENROLLMENT_SAVE_EMBEDDING_TO_STORAGE,
            )
        }
    }

    /** Function to determine if accessory re-enrollment is necessary */
    fun isAccessoryReenrollmentNecessary(): Boolean {
        // The && short-circuits, so stored embeddings are only read when accessory audio artifacts
        // exist.
        return dataManager.getAccessoryEnrollmentAudioArtifacts().isNotEmpty() &&
            EnrollmentDataManager.getAccessoryEmbeddingFromStorage(context) != null
    }

    /** Function to determine if app re-enrollment is necessary */
    fun isAppReenrollmentNecessary(): Boolean {
        // Re-enrollment applies only when app audio exists to regenerate from and an app embedding
        // is already stored.
        return dataManager.getAppEnrollmentAudioArtifacts().isNotEmpty() &&
            EnrollmentDataManager.getAppEmbeddingFromStorage(context) != null
    }

    companion object {
        private const val TAG = "ReenrollmentController"

        // Minimum number of audio files that must yield app embeddings before validation.
        private const val MIN_NUM_AUDIOS_FOR_APP_REENROLLMENT = 3
    }
}
