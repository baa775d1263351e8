/*
 * Runs one background improvement pass for each enqueued audio source. enqueueWork puts the source
 * type into an intent, and onHandleWork loads that source's stored segment embeddings and current
 * speaker embedding. It then clusters the segments and replaces the speaker embedding with the
 * centroid of the cluster that scores highest against it, if that score reaches a threshold for
 * the capture type. The matchers and persistors are created in onCreate and shared by every work
 * item until onDestroy releases the matchers. The session upload params of each segment are marked
 * by whether it is in the best cluster.
 */
package com.amazon.sentiment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.amazon.sentiment.ContinuousImprovementConstants.HIGHEST_SIMILARITY_SCORE_ACCESSORY
import com.amazon.sentiment.ContinuousImprovementConstants.HIGHEST_SIMILARITY_SCORE_APPLICATION
import com.amazon.sentiment.ContinuousImprovementConstants.UTTERANCE_COUNT
import com.amazon.sentiment.common.AudioSourceType
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricErrorName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.MetricTimerName
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.persistence.datamart.ContinuousImprovementStatus
import com.amazon.sentiment.persistence.datamart.UploadParamDataManager
import java.io.File
import java.nio.FloatBuffer

/**
 * Service to perform the continuous improvement and update the speaker embedding accordingly
 */
class ContinuousImprovementService : JobIntentService() {
    /**
     * Set in onCreate and read in onHandleWork, so onCreate must run before any work is handled.
     */
    private lateinit var segmentPersistor: SegmentPersistor
    /**
     * One matcher for each capture type; executeContinuousImprovementAlgorithm picks between this
     * one and accessoryEmbeddingMatcher by capture type.
     */
    private lateinit var appEmbeddingMatcher: SpeakerEmbeddingMatcher
    private lateinit var accessoryEmbeddingMatcher: SpeakerEmbeddingMatcher
    /**
     * Updated per session by updateDatamartUploadParams once clusters exist.
     */
    private lateinit var uploadParamDataManager: UploadParamDataManager

    override fun onCreate() {
        super.onCreate()
        Logger.d(TAG, "ContinuousImprovementService created")

        // A shared instance obtained from the application context, unlike the matchers, which
        // belong to this service instance.
        segmentPersistor = SegmentPersistor.getInstance(applicationContext)
        appEmbeddingMatcher = SpeakerEmbeddingMatcher(applicationContext, CaptureType.APPLICATION)
        accessoryEmbeddingMatcher = SpeakerEmbeddingMatcher(applicationContext, CaptureType.ACCESSORY)
        uploadParamDataManager = UploadParamDataManager(applicationContext)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d(TAG, "ContinuousImprovementService destroyed and associated resources are released")
        // Both matchers are released here, after which no further work can use them.
        appEmbeddingMatcher.release()
        accessoryEmbeddingMatcher.release()
    }

    override fun onHandleWork(work: Intent) {
        // The intent extra must be present, because the non-null assertion throws on an intent
        // built anywhere other than enqueueWork.
        val audioSourceType = AudioSourceType.fromString(work.getStringExtra(AUDIO_SOURCE_TYPE)!!)
        val speakerEmbeddingPersistor = SpeakerEmbeddingPersistor(applicationContext, audioSourceType)

        // Metric method depends on the audio source being improved
        val metricMethod = if (audioSourceType == AudioSourceType.APP)
            MetricMethod.APP_CONTINUOUS_IMPROVEMENT else MetricMethod.ACCESSORY_CONTINUOUS_IMPROVEMENT

        // Fetches up to UTTERANCE_COUNT embeddings, so the size check below passes only when the
        // full count has been stored.
        val segmentEmbeddings = segmentPersistor.getSegmentEmbeddings(audioSourceType, UTTERANCE_COUNT).toTypedArray()
        // Exit early if there is not enough embeddings to perform the CI service
        if (segmentEmbeddings.size < UTTERANCE_COUNT) {
            // Returning here keeps the stored segments, so they count toward the next run.
            Logger.w(TAG, "Exiting early because the number of persisted ${audioSourceType.value} segment embedding must be at least ${UTTERANCE_COUNT} before running the CI algorithm, current count is ${segmentEmbeddings.size}")
            return
        }

        // Only proceed with CI if a speaker embedding has been persisted for this audio source.
        val speakerEmbedding = speakerEmbeddingPersistor.getEmbedding()
        // With no speaker embedding the segments are also left in storage, because the delete at
        // the end is skipped.
        if (speakerEmbedding == null) {
            return
        }

        // Perform continuous improvement and update the speaker embedding if a new representative center is returned
        val newEmbedding =
            Metrics.record(
                metricMethod,
                MetricTimerName.CONTINUOUS_IMPROVEMENT_EXECUTION,
                null
            ) {
                // Metrics.record times the block and hands back its result, so newEmbedding is the
                // centroid or null.
                executeContinuousImprovementAlgorithm(speakerEmbedding, segmentEmbeddings, metricMethod, CaptureType.fromAudioSourceType(audioSourceType))
            }
        // A null result covers clustering errors, an empty cluster list and a best score below the
        // threshold.
        if (newEmbedding != null) {
            Logger.d(TAG, "Continuous improvement is successful, improving ${audioSourceType.value} speaker embedding in storage")
            speakerEmbeddingPersistor.improveEmbedding(newEmbedding)
            Metrics.recordSuccess(metricMethod, MetricFailureName.CONTINUOUS_IMPROVEMENT_EXECUTION)
        } else {
            // newEmbedding is null, implying that it failed somewhere in "executeContinuousImprovementAlgorithm"
            Metrics.recordFailure(metricMethod, MetricFailureName.CONTINUOUS_IMPROVEMENT_EXECUTION)
        }

        // Clear the segment embeddings after the CI algorithm is executed
        Logger.d(TAG, "Clearing ${audioSourceType.value} segment embeddings in storage to make way for the next CI cycle")
        // Runs whether or not the embedding was improved, so each cycle starts from new segments.
        segmentPersistor.deleteSegmentEmbeddings(audioSourceType)
    }

    /**
     * Execute clustering to form the speaker embedding clusters, then matches the cluster
     * centroid with the highest score against the current speaker embedding.
     *
     * Upon matching successfully, returns the centroid embedding of the best cluster.
     * Upon matching unsuccessfully, returns null.
     */
    private fun executeContinuousImprovementAlgorithm(
        speakerEmbedding: FloatArray,
        segmentEmbeddings: Array<SegmentEmbedding>,
        metricMethod: MetricMethod,
        captureType: CaptureType
    ): FloatArray? {
        Logger.d(TAG, "Clustering segment embeddings...")
        // Cluster indices refer to positions in this array, which matches the order of
        // segmentEmbeddings.
        val segmentEmbeddingsFloatArray = segmentEmbeddings.map { it.embedding }.toTypedArray()
        val speakerEmbeddingMatcher =
            when (captureType) {
                CaptureType.APPLICATION -> appEmbeddingMatcher
                CaptureType.ACCESSORY -> accessoryEmbeddingMatcher
            }

        val clusters =
            try {
                // A NativeException from clustering is recorded as an error and ends the pass with
                // null; other exceptions are not caught here.
                SpeakerEmbeddingClusterer(speakerEmbeddingMatcher, captureType).submit(segmentEmbeddingsFloatArray)
            } catch (e: NativeException) {
                Logger.e(TAG, "Failed to perform continuous improvement due to clustering error", e)
                Metrics.recordError(metricMethod, MetricErrorName.EMBEDDING_CLUSTERING)
                return null
            }

        // Pairs each cluster with its centroid's score against the speaker embedding and keeps the
        // pair with the highest score; for scores 0.4 and 0.7 the second cluster wins. The result
        // is null only when no clusters were returned.
        val bestClusterToScoreMap = clusters.zip(clusters.map {
            val clusterEmbedding = FloatBuffer.wrap(it.centroidEmbedding)
            val mainUserEmbedding = FloatBuffer.wrap(speakerEmbedding)
            speakerEmbeddingMatcher.score(clusterEmbedding, mainUserEmbedding)
        }).maxByOrNull { it.second }

        if (bestClusterToScoreMap == null) {
            // No embedding cluster was formed
            Metrics.recordFailure(metricMethod, MetricFailureName.EMBEDDING_CLUSTER_FORMATION)
            Logger.e(TAG, "Failed to perform continuous improvement because no embedding cluster is formed")
            return null
        }

        // The best similarity score among the cluster centroids
        val bestScore = bestClusterToScoreMap.second
        // Records that clusters were formed before the threshold check decides whether the match
        // succeeds.
        Metrics.recordSuccess(metricMethod, MetricFailureName.EMBEDDING_CLUSTER_FORMATION)

        Logger.d(TAG, "Number of clusters formed: ${clusters.size}")
        for ((i, cluster) in clusters.withIndex()) {
            // Assumes every cluster returned by the clusterer has its clustered indices set.
            Logger.d(TAG, "Segment embedding indices of cluster ${i}: ${cluster.clusteredIndices!!.joinToString(", ")}")
        }
        val bestCluster = bestClusterToScoreMap.first

        Logger.d(TAG, "Segment embedding indices of the best cluster: ${bestCluster.clusteredIndices!!.joinToString(", ")}")
        // The upload params are updated before the threshold check, so sessions are marked even
        // when the embedding is not improved.
        updateDatamartUploadParams(segmentEmbeddings, bestCluster.clusteredIndices)

        val highestSimilarityScore =
            when (captureType) {
                CaptureType.APPLICATION -> HIGHEST_SIMILARITY_SCORE_APPLICATION
                CaptureType.ACCESSORY -> HIGHEST_SIMILARITY_SCORE_ACCESSORY
            }
        // The comparison is strict, so a score equal to the threshold is accepted.
        if (bestScore < highestSimilarityScore) {
            Logger.d(TAG, "Failed to perform continuous improvement because the best centroid embedding failed to match with current speaker embedding, similarity score is ${bestScore}, but similarity threshold is $highestSimilarityScore")
            Metrics.recordFailure(metricMethod, MetricFailureName.CENTROID_EMBEDDING_MATCH)
            return null
        }
        Metrics.recordSuccess(metricMethod, MetricFailureName.CENTROID_EMBEDDING_MATCH)

        // The centroid is returned as is and is not blended with the old speaker embedding.
        return bestCluster.centroidEmbedding
    }

    /**
     * Update the Datamart upload params of the segmented sessions based on the clustered info.
     * We store the metadata (start timestamp and duration) of the segments which are in the best cluster, so that
     * they can part of the Datamart upload when the user uploads their data.
     * We discard the segments and delete the journal of the sessions which are not in the best cluster.
     */
    private fun updateDatamartUploadParams(segmentEmbeddings: Array<SegmentEmbedding>, bestClusteredIndices: Array<Int>) {
        Logger.d(TAG, "Updating Datamart upload params of sessions under CI consideration based on the clustered info")

        // Index i is the segment's position in the array that was clustered, which is the same
        // numbering that clusteredIndices uses; for best indices [1, 3], segments 1 and 3 take the
        // first branch.
        for ((i, embedding) in segmentEmbeddings.withIndex()) {
            val sessionId = embedding.sessionId
            if (bestClusteredIndices.toSet().contains(i)) {
                Logger.d(
                    TAG,
                    "Segment embedding ${i} (in the best cluster): " +
                            "Updating the corresponding session's Datamart upload params with CI metadata to be uploaded for the next cycle."
                )
                uploadParamDataManager.updateContinuousImprovementStatus(
                    sessionId,
                    ContinuousImprovementStatus.USED
                )
                uploadParamDataManager.updateContinuousImprovementSegmentMetadata(
                    sessionId,
                    embedding.startTimestamp,
                    embedding.durationMillis
                )
                // Segments in the best cluster have their session config restored, after the
                // status and segment timing are saved.
                uploadParamDataManager.restoreConfig(sessionId)
            } else {
                // The deletedTimestamp check below tells sessions that were already uploaded from
                // those still pending.
                val uploadConfig = uploadParamDataManager.getConfigForSession(sessionId)
                if (uploadConfig != null && uploadConfig.deletedTimestamp != null) {
                    Logger.d(
                        TAG,
                        "Segment embedding ${i} (not in the best cluster): " +
                                "The corresponding" +
                                "session is already uploaded, so deleting its Datamart journal and upload params from storage."
                    )
                    // The params entry is deleted first, then the journal directory at the stored
                    // path is removed recursively.
                    uploadParamDataManager.deleteConfig(sessionId)
                    File(uploadConfig.journalPath).deleteRecursively()
                } else {
                    Logger.d(
                        TAG,
                        "Segment embedding ${i} (not in the best cluster): " +
                                "The corresponding" +
                                "session is not uploaded yet, updating its CI status to NOT_USED so that it can be uploaded for the next cycle."
                    )
                    // Also reached when no config exists for the session, in which case the status
                    // update is still issued.
                    uploadParamDataManager.updateContinuousImprovementStatus(
                        sessionId,
                        ContinuousImprovementStatus.NOT_USED
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "CIService"
        private const val AUDIO_SOURCE_TYPE = "AUDIO_SOURCE_TYPE"
        /**
         * JobIntentService needs the same job id each time work is enqueued for this service.
         */
        private const val CI_JOB_ID = 437002

        /**
         * Enqueues work for this JobIntentService.
         */
        fun enqueueWork(context: Context, audioSourceType: AudioSourceType) {
            val intent = Intent().apply {
                putExtra(AUDIO_SOURCE_TYPE, audioSourceType.value)
            }

            // The component is named by its class name string, and the intent carries only the
            // source type extra.
            enqueueWork(
                context,
                ComponentName(context, "com.amazon.sentiment.ContinuousImprovementService"),
                CI_JOB_ID,
                intent,
            )
        }
    }
}
