package com.amazon.sentiment.shim

import com.amazon.sentiment.AggregatedSessionData
import com.amazon.sentiment.AudioRecordingToggleResult
import com.amazon.sentiment.SegmentWithId
import com.amazon.sentiment.SessionDeletionResult
import com.amazon.sentiment.SessionWithId
import com.amazon.sentiment.SimpleSessionData
import com.amazon.sentiment.calendar.Calendar
import com.amazon.sentiment.calendar.CalendarEvent
import com.amazon.sentiment.common.MlisUploadState
import com.amazon.sentiment.common.Score
import com.amazon.sentiment.common.SessionMode
import com.amazon.sentiment.common.SessionStatus
import com.amazon.sentiment.data.PsylockeDataTransforms
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.scheduling.AdcTimeWindowLocal
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import java.text.SimpleDateFormat
import java.util.Date

private const val TAG = "ReactNativeObjectMapper"

private const val DESCRIPTOR_FLAGS_LENGTH = 73
private const val PE_BIN_DISTRIBUTION_LENGTH = 5

private const val SESSION_DELETION_RESULT_MLIS_ID_KEY = "mlisUploadId"
private const val SESSION_DELETION_RESULT_STATUS_DELETED_STATE = "deleted"
private const val SESSION_DELETION_RESULT_STATUS_KEY = "deletionStatus"
private const val SESSION_DELETION_RESULT_STATUS_UPLOADED_STATE = "uploaded"
private const val SESSION_DELETION_RESULT_STATUS_UPLOADING_STATE = "uploading"

/**
 * Converts [AudioRecordingToggleResult] to a [WritableMap] that can be used by the react native
 * bridge.
 *
 * @return a [WritableMap] that can be passed back to the javascript layer of the client app
 */
fun AudioRecordingToggleResult.toWritableMap(): WritableMap {
    // A successful toggle produces an empty map, so JS tells success from failure only by whether
    // "errorCode" is present.
    return Arguments.createMap().apply {
        if (this@toWritableMap is AudioRecordingToggleResult.Failed) {
            putString("errorCode", audioRecordingToggleErrorCode!!.name)
        }
    }
}

/**
 * Converts a [SessionWithId] to a [WritableMap] that can be used by the react native bridge.
 *
 * @return a [WritableMap] that can be passed back to the javascript layer of the client app
 */
fun SessionWithId.toWritableMap(): WritableMap {
    val sessionId = this.sessionId
    val session = this.session!!

    val colorCodedEnergy = when (session.vbmScore.energy!!) {
        Score.LOW -> "low"
        Score.MEDIUM -> "med"
        Score.HIGH -> "high"
        Score.NONE -> "none"
    }
    val colorCodedPositivity = when (session.vbmScore.positivity!!) {
        Score.NONE -> "none"
        Score.LOW -> "low"
        Score.MEDIUM -> "med"
        Score.HIGH -> "high"
    }
    val mode = when (session.mode) {
        SessionMode.AUTO -> "Auto"
        SessionMode.LIVE -> "Live"
        SessionMode.MANUAL -> "Manual"
        // UNKNOWN maps to null, so "mode" is written as a null value rather than being left out of
        // the map.
        SessionMode.UNKNOWN -> null
    }
    val status = when (session.status) {
        SessionStatus.NORMAL -> "Normal"
        SessionStatus.DELETED -> "Deleted"
        SessionStatus.PENDING -> "Pending"
    }
    val mlisUploadStatus = when (session.mlisUploadState) {
        MlisUploadState.QUEUED -> "Queued"
        MlisUploadState.UPLOADING -> "Uploading"
        MlisUploadState.UPLOADED -> "Uploaded"
    }
    val color = PsylockeDataTransforms
        .convertPETocolor(session.positivity.toInt(), session.energy.toInt())


    return Arguments.createMap().apply {
        putString("id", sessionId)
        // Epoch millis are sent as doubles because the bridge has no long type. Doubles stay exact
        // up to 2^53, which covers realistic timestamps.
        putDouble("startTime", session.startTimestamp.toDouble())
        putDouble("durationMillis", session.durationMillis.toDouble())
        putInt("segmentCount", session.segmentCount)
        putDouble("activation", session.activation.toDouble())
        putDouble("valence", session.valence.toDouble())
        // The string forms of energy and positivity are still sent alongside the numeric "energy"
        // and "positivity" fields below, so the JS side gets both.
        putString("energyStringDeprecated", colorCodedEnergy)
        putString("positivityStringDeprecated", colorCodedPositivity)
        putDouble("energy", session.energy.toDouble())
        putDouble("positivity", session.positivity.toDouble())

        // Convert descriptorFlags to a string array of length 3
        val descriptorArray = Arguments.createArray()
        val descriptorMap = PsylockeDataTransforms.getDescriptorOrder()
        // A vector of any other length yields an empty "descriptors" array, not a partial one, so
        // the JS side always gets either three entries or none.
        if (session.descriptorFlags.size == DESCRIPTOR_FLAGS_LENGTH) {
            // Only the last three flags (indices 70, 71, 72) are read. Each value is looked up in
            // the descriptor order map, and a value missing from it becomes "-".
            for (i in 70..72) {
                descriptorArray.pushString(
                    descriptorMap.getOrDefault(
                        session.descriptorFlags[i].toInt(),
                        "-"
                    )
                )
            }
        } else {
            Logger.w(
                TAG,
                "Descriptor vector length ${session.descriptorFlags.size} not " +
                        "equal to $DESCRIPTOR_FLAGS_LENGTH"
            )
        }
        putArray("descriptors", descriptorArray)

        // An empty twoDBin list is sent as -1, so JS must treat -1 as "no bin" rather than a real
        // bin index.
        putInt("peBin", session.twoDBin.firstOrNull()?.toInt() ?: -1)

        val peBinDistribution = Arguments.createArray()
        // As with descriptors, a wrong-length distribution is logged and sent as an empty array
        // instead of being padded or truncated.
        if (session.twoDBinDist.size == PE_BIN_DISTRIBUTION_LENGTH) {
            for (i in 0 until PE_BIN_DISTRIBUTION_LENGTH) {
                peBinDistribution.pushInt(session.twoDBinDist[i].toInt())
            }
        } else {
            Logger.w(
                TAG,
                "PE bin distribution vector length ${session.twoDBinDist.size} not " +
                        "equal to $PE_BIN_DISTRIBUTION_LENGTH"
            )
        }
        putArray("peBinDistribution", peBinDistribution)

        putString("mode", mode)
        putString("color", color)
        putString("status", status)
        putString("mlisUploadState", mlisUploadStatus)
    }
}

/**
 * Converts a [SessionDeletionResult] to a [WritableMap] that can be used by the react native bridge.
 *
 * @return a [WritableMap] that can be passed back to the javascript layer of the client app
 */
fun SessionDeletionResult.toWritableMap(): WritableMap {
    return Arguments.createMap().apply {
        // The when covers all three result types. Only Uploaded adds an upload id, so
        // "mlisUploadId" is absent for the other two.
        when (val result = this@toWritableMap) {
            is SessionDeletionResult.Deleted -> putString(
                SESSION_DELETION_RESULT_STATUS_KEY,
                SESSION_DELETION_RESULT_STATUS_DELETED_STATE
            )
            is SessionDeletionResult.Uploading -> putString(
                SESSION_DELETION_RESULT_STATUS_KEY,
                SESSION_DELETION_RESULT_STATUS_UPLOADING_STATE
            )
            is SessionDeletionResult.Uploaded -> {
                putString(
                    SESSION_DELETION_RESULT_STATUS_KEY,
                    SESSION_DELETION_RESULT_STATUS_UPLOADED_STATE
                )
                putString(SESSION_DELETION_RESULT_MLIS_ID_KEY, result.mlisUploadId)
            }
        }
    }
}

/**
 * Converts a [SegmentWithId] to a [WritableMap] that can be used by the react native bridge.
 *
 * @return a [WritableMap] that can be passed back to the javascript layer of the client app
 */
fun SegmentWithId.toWritableMap(): WritableMap {
    val segmentId = this.segmentId
    val segment = this.segment!!
    val color = PsylockeDataTransforms
        .convertPETocolor(segment.positivity.toInt(), segment.energy.toInt())

    return Arguments.createMap().apply {
        putString("id", segmentId)
        putDouble("startTime", segment.startTimestamp.toDouble())
        putDouble("durationMillis", segment.durationMillis.toDouble())
        putDouble("positivity", segment.positivity.toDouble())
        putDouble("energy", segment.energy.toDouble())
        putString("color", color)
        putInt("peBin", segment.peTwoDBin)

        // Convert descriptorFlags to a string array of length 3
        val descriptorArray = Arguments.createArray()
        val descriptorMap = PsylockeDataTransforms.getDescriptorOrder()
        if (segment.descriptorFlags.size == DESCRIPTOR_FLAGS_LENGTH) {
            for (i in 70..72) {
                descriptorArray.pushString(
                    descriptorMap.getOrDefault(
                        segment.descriptorFlags[i].toInt(),
                        "-"
                    )
                )
            }
        } else {
            Logger.w(
                TAG,
                "Descriptor vector length ${segment.descriptorFlags.size} not " +
                        "equal to $DESCRIPTOR_FLAGS_LENGTH"
            )
        }
        putArray("descriptors", descriptorArray)
        // The two confidences are averaged as doubles. For example, 0.8 and 0.6 give 0.7.
        // Converting the first operand first keeps the sum from being done in a narrower type.
        putDouble("confidence", (segment.activationConfidence.toDouble() + segment.valenceConfidence) / 2.0)
        putDouble("activationNotability", segment.activationNotability.toDouble())
        putDouble("valenceNotability", segment.valenceNotability.toDouble())
        putString("notabilityVersion", segment.notabilityVersion)
    }
}

/**
 * Converts a [AggregatedSessionData] into a writable map that can be consumed on the React Native
 * bridge.
 *
 * @return a [WritableMap] that can be passed back to the javascript layer of the client app
 */
fun AggregatedSessionData.toWritableMap(): WritableMap {
    return Arguments.createMap().apply {
        val descriptors = Arguments.createArray()
        val descriptorsMap = PsylockeDataTransforms.getDescriptorOrder()
        // Unlike the per-session mapping, this uses every flag position. An index is used as the
        // key only when its flag is positive, so the array lists the active descriptors in flag
        // order.
        descriptorFlags?.forEachIndexed { index, element ->
            if (element > 0) {
                // An index with no entry in the order map gives null, which is pushed as a null
                // element.
                descriptors.pushString(descriptorsMap[index])
            }
        }
        putArray("descriptors", descriptors)
        putMap("mostPositive", mostPositive?.toWritableMap())
        putMap("mostNegative", mostNegative?.toWritableMap())
        putMap("highestEnergy", highestEnergy?.toWritableMap())
        putMap("lowestEnergy", lowestEnergy?.toWritableMap())
    }
}

/**
 * Converts a [SimpleSessionData] into a writable map that can be consumed on the React Native
 * bridge.
 *
 * @return a [WritableMap] that can be passed back to the javascript layer of the client app
 */
fun SimpleSessionData.toWritableMap(): WritableMap {
    return Arguments.createMap().apply {
        putString("sessionId", sessionId)
        putDouble("timeMillis", timeMillis.toDouble())
    }
}

fun CalendarEvent.toWritableMap(): WritableMap {
    return Arguments.createMap().apply {
        putString("id", id)
        putString("startTime", getISOTimestamp(startTime!!))
        putString("endTime", getISOTimestamp(endTime!!))
        putString("title", title)
    }
}

// Formats a string of epoch milliseconds as a date-time string with zone offset
private fun getISOTimestamp(time: String): String {
    // A new formatter is created on every call, because SimpleDateFormat is not thread-safe and
    // must not be shared.
    val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZ")
    val timeLong = time.toLong()
    val timestamp = formatter.format(Date(timeLong))
    return timestamp
}

fun Calendar.toWritableMap(): WritableMap {
    return Arguments.createMap().apply {
        putString("id", id)
        putString("name", name)
        putString("accountName", accountName)
    }
}

fun AdcTimeWindowLocal.toWritableMap(): WritableMap {
    return Arguments.createMap().apply {
        putInt("startTimeFromMidnightSecsLocal", startTimeFromMidnightSecsLocal)
        putInt("endTimeFromMidnightSecsLocal", endTimeFromMidnightSecsLocal)
    }
}

fun List<AdcTimeWindowLocal>.toWritableArray(): WritableArray {
    return Arguments.createArray().apply {
        for (window in this@toWritableArray) {
            pushMap(window.toWritableMap())
        }
    }
}
