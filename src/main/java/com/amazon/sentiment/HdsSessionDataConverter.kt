/*
 * Turns stored session and segment records into the VBM session and utterance items used for
 * upload. Scores and vectors are copied field by field, and epoch-millisecond times become UTC
 * ISO-8601 strings. Utterance items are built first and passed into the session conversion, so
 * segments must be converted before the session.
 */
package com.amazon.sentiment

import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.common.Session
import com.amazon.wellness.datapipeline.VBMSessionItem
import com.amazon.wellness.datapipeline.VBMUtteranceItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class HdsSessionDataConverter {

    fun convertSegmentsToVBMUtteranceItemList(segments: List<SegmentWithId>): List<VBMUtteranceItem> {
        return segments.map {
            // If any entry has a null segment, this throws NullPointerException and the whole list
            // fails, not just that entry.
            it.segment!!.run {
                VBMUtteranceItem(
                    startTime = toISOTimeStringFromEpochMilli(startTimestamp),
                    durationMs = durationMillis.toFloat(),
                    activation = activation,
                    valence = valence,
                    descriptors = descriptors.toList(),
                    clusterVector = clusters.toList(),
                    descriptorVector = descriptorFlags.toList(),
                    activationConfidence = activationConfidence,
                    valenceConfidence = valenceConfidence,
                    positivity = positivity,
                    energy = energy,
                    pe2DBin = peTwoDBin.toFloat(),
                    sequence = sequence,
                    activationNotability = activationNotability,
                    valenceNotability = valenceNotability,
                    notabilityVersion = notabilityVersion
                )
            }
        }
    }

    /**
     * The session is dereferenced with !!, so a SessionWithId without a session throws
     * NullPointerException. The end time is start plus duration: a start of 1000 and a duration of
     * 2500 give "1970-01-01T00:00:03.500Z".
     */
    fun convertSessionToVBMSessionItem(sessionWithId: SessionWithId, utterances: List<VBMUtteranceItem>): VBMSessionItem {
        // sessionType is always "Vbm". Both confidence fields take the single session confidence,
        // and pe2DBin takes the first twoDBin entry, or -1.0 when the list is empty.
        return VBMSessionItem(
            sessionId = sessionWithId.sessionId,
            sessionType = "Vbm",
            sessionSubtype = HdsSessionSubtype.fromSessionMode(sessionWithId.session!!.mode).name,
            startTime = toISOTimeStringFromEpochMilli(sessionWithId.session!!.startTimestamp),
            endTime = toISOTimeStringFromEpochMilli(sessionWithId.session!!.startTimestamp + sessionWithId.session!!.durationMillis),
            activation = sessionWithId.session!!.activation,
            valence = sessionWithId.session!!.valence,
            descriptors = sessionWithId.session!!.descriptors.toList(),
            clusterVector = sessionWithId.session!!.clusters.toList(),
            descriptorVector = sessionWithId.session!!.descriptorFlags.toList(),
            activationConfidence = sessionWithId.session!!.confidence,
            valenceConfidence = sessionWithId.session!!.confidence,
            positivity = sessionWithId.session!!.positivity,
            energy = sessionWithId.session!!.energy,
            pe2DBin = sessionWithId.session!!.twoDBin.firstOrNull() ?: -1.0f,
            pe2DBinDist = sessionWithId.session!!.twoDBinDist.toList(),
            utterances = utterances
        )
    }

    private fun toISOTimeStringFromEpochMilli(epochMilli: Long): String {
        // The 'Z' is a quoted literal, so the suffix is only correct because the zone is forced to
        // UTC on the next line. A fresh formatter is made on each call, so no formatter state is
        // shared between calls.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date(epochMilli))
    }

}
