/*
 * Loads a stored session and its segments, converts them into one upload item, records metrics for
 * it and hands it to the upload queue. scheduleUploadSession drives the flow. If the session is
 * missing, getHdsSessionItem yields null and nothing is recorded or queued.
 */
package com.amazon.sentiment

import android.content.Context
import com.amazon.sentiment.hds.VbmUploadQueue
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.wellness.datapipeline.VBMSessionItem
import com.amazon.wellness.datapipeline.VBMUtteranceItem

class HdsUploadManager(
        private val context: Context,
        private val sessionDataManager: SessionDataManager = SessionDataManager(context),
        private val hdsSessionDataConverter: HdsSessionDataConverter = HdsSessionDataConverter()) {

    private fun emitMetrics(session: VBMSessionItem) {
        // Every metric shares one namespace built from the subtype name, for example
        // "AndroidSession.VbmLive".
        val sessionMediaType = "AndroidSession.${session.sessionSubtype}"
        // Emit the 2D histogram array as individual counters
        var i = 0
        // The counter index follows list order, so the third bin is recorded as histogram_2.
        session.pe2DBinDist?.forEach {
            Metrics.recordCounter(sessionMediaType, "histogram_$i", it.toDouble())
            i++
        }
        // For each utterance, emit its scores, duration and descriptors
        var totalDuration = 0.0
        // Durations are summed across utterances. If there are none, the total timer still records
        // 0.0.
        session.utterances?.forEach { utterance ->
            Metrics.recordCounter(sessionMediaType, "activation", utterance.activation.toDouble())
            Metrics.recordCounter(sessionMediaType, "valence", utterance.valence.toDouble())
            Metrics.recordCounter(sessionMediaType, "positivity", utterance.positivity.toDouble())
            Metrics.recordCounter(sessionMediaType, "energy", utterance.energy.toDouble())
            Metrics.recordTimer(sessionMediaType, "segment_duration_ms", utterance.durationMs.toDouble())
            totalDuration += utterance.durationMs
            utterance.descriptors?.forEach {
                Metrics.recordCounter(sessionMediaType, "tone_descriptor_$it", 1.0)
            }
        }
        Metrics.recordTimer(sessionMediaType, "total_segment_duration_ms", totalDuration)
    }

    suspend fun scheduleUploadSession(sessionId: String) {
        getHdsSessionItem(sessionId)?.also {
            // Metrics are recorded before the item is queued.
            emitMetrics(it)
            VbmUploadQueue.uploadItem(context, it)
        }
    }

    private fun getHdsSessionItem(sessionId: String): VBMSessionItem? {
        val session = sessionDataManager.getSession(sessionId)
        // Segments are fetched and converted even when the session is null; in that case the
        // result is discarded.
        val segments = sessionDataManager.getSegmentsBySessionId(sessionId)

        val utterances = hdsSessionDataConverter.convertSegmentsToVBMUtteranceItemList(segments)

        return if (session != null) {
            hdsSessionDataConverter.convertSessionToVBMSessionItem(session, utterances)
        } else {
            null
        }
    }

}
