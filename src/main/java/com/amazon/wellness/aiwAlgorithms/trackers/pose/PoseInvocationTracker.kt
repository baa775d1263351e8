/*
 * Collects pose-estimation outputs per input id, then turns them into keypoint arrays for a range
 * of ids or into a serializable session report. Callers store results with addPoseResults;
 * getPoseResultsRange reads them back, and getJson or getJsonObject join them with the inherited
 * processed-data history by matching each datum's inputId. Both maps are concurrent, and clean
 * empties them along with the inherited state.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.pose

import com.amazon.wellness.aiwAlgorithms.algorithms.KeyPoint
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning.MsraNet.Person
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.TaggedLogger
import com.amazon.wellness.aiwAlgorithms.trackers.CalcInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.CalcVersion
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumInfo
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumStatus
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError
import com.amazon.wellness.aiwAlgorithms.utils.nanoToMicroSeconds
import com.amazon.wellness.aiwAlgorithms.utils.roundTo
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToLong

/**
 * lineage defaults to an empty string and, like calcVersion, is passed straight to
 * CalcInvocationTracker.
 */
class PoseInvocationTracker(calcVersion: CalcVersion, lineage: String = "") :
    CalcInvocationTracker(calcVersion, lineage) {
    /**
     * Latest Person per input id; a repeated id overwrites the earlier entry.
     */
    private val idToPoseResults: ConcurrentHashMap<String, Person> = ConcurrentHashMap()
    /**
     * Only ids given non-null extra fields get an entry; the rest report an empty map.
     */
    private val idToExtraFields: ConcurrentHashMap<String, Map<String, String>> = ConcurrentHashMap()

    companion object {
        val mapper: ObjectMapper = jacksonObjectMapper()
        val logger = TaggedLogger(AlgoLogger.logger, "AiwPoseInvocationTracker")

        const val EXERCISE_ID_KEY = "runId"
        const val SESSION_ID_KEY = "sessionId"
    }

    /**
     * A null extraFields leaves any map stored earlier for the same id in place, since
     * ConcurrentHashMap cannot hold null values.
     */
    fun addPoseResults(id: String, person: Person, extraFields: Map<String, String>? = null) {
        idToPoseResults[id] = person
        if (extraFields != null) {
            idToExtraFields[id] = extraFields
        }
    }

    /**
     * Clears both maps before the inherited cleanState, so no stored pose results survive the
     * call.
     */
    fun clean() {
        idToPoseResults.clear()
        idToExtraFields.clear()
        cleanState()
    }

    /**
     * Both bounds are inclusive and parsed as decimal ints, so non-numeric ids throw
     * NumberFormatException. E.g. start "3" and end "5", with results stored for 3, 4 and 5 and
     * dups {"4": 2}, give four arrays in the order 3, 4, 4, 5. Ids with no stored result are
     * skipped.
     */
    @Throws(AiwRuntimeError::class)
    fun getPoseResultsRange(
        startId: String,
        endId: String,
        dups: Map<String, Int>
    ): Array<Array<KeyPoint>> {
        val results: MutableList<Array<KeyPoint>> = mutableListOf()

        val start = startId.toInt()
        val end = endId.toInt()

        // Equal bounds are rejected too, so a valid range always spans at least two ids.
        if (start >= end) {
            throw AiwRuntimeError("Expected start index to be smaller than end index, [start=$startId, end=$endId]")
        }

        // Go through each id within range
        (start..end).forEach { i ->
            val id = i.toString()
            val person = idToPoseResults[id]

            // Add the associated KeyPoints for the current id as many as its dup count
            if (person != null) {
                // Ids missing from dups count once; a count of zero or less adds nothing.
                val count = dups.getOrDefault(id, 1)
                repeat(count) {
                    results.add(person.keyPoints.toTypedArray())
                }
            }
        }

        return results.toTypedArray()
    }

    /**
     * Builds the same report as getJsonObject and serializes it with the shared mapper.
     */
    @Throws(JsonProcessingException::class)
    override fun getJson(params: Map<String, Any>): String {
        val poseResultsInfo = getPoseResultsInfo(params)
        return mapper.writeValueAsString(poseResultsInfo)
    }

    fun getJsonObject(params: Map<String, Any>): PoseResultsInfo {
        return getPoseResultsInfo(params)
    }

    private fun getPoseInvocationInfo(
        processedDatum: ProcessedDatumInfo,
        poseResults: Person
    ): PoseInvocationInfo {
        val id = processedDatum.inputId
        // latencyMs is converted to microseconds for the field named latency in microseconds.
        val latencyMicro = processedDatum.latencyMs * 1000
        // The timestamp is the datum's start time converted from nanoseconds to microseconds.
        val timeStampMicro = nanoToMicroSeconds(processedDatum.startTimeNs)

        val jointCoordinates = mutableListOf<LongArray>()
        val confidences = mutableListOf<Double>()
        val calibratedConfidences = mutableListOf<Double>()
        val calibratedErrors = mutableListOf<Double>()

        poseResults.keyPoints.forEach {
            val coordinate = it.maxPoint
            // maxPoint is rounded per axis, e.g. (12.5, 7.4) becomes [13, 7].
            jointCoordinates.add(longArrayOf(coordinate.x.roundToLong(), coordinate.y.roundToLong()))

            confidences.add(it.maxConfidence.toDouble().roundTo(2))
            calibratedConfidences.add(it.calibratedConfidence.toDouble().roundTo(2))
            calibratedErrors.add(it.calibratedError.toDouble().roundTo(2))
        }

        val extraFields = idToExtraFields[id] ?: emptyMap()

        return PoseInvocationInfo(id, timeStampMicro, latencyMicro, jointCoordinates, confidences, calibratedConfidences, calibratedErrors, extraFields)
    }

    /**
     * Both keys must map to String values; an absent key or a null or non-String value throws the
     * same "does not exist" exception.
     */
    private fun getPoseResultsInfo(params: Map<String, Any>): PoseResultsInfo {
        val dropped: MutableList<String> = mutableListOf()
        val errors: MutableList<String> = mutableListOf()
        val successes: MutableList<PoseInvocationInfo> = mutableListOf()

        val keyNotFoundException =
            Exception("Key " + SESSION_ID_KEY + " does not exist in the map")
        if (!params.containsKey(SESSION_ID_KEY)) {
            throw keyNotFoundException
        }
        val sessionId = (params[SESSION_ID_KEY] as? String) ?: throw keyNotFoundException

        val keyNotFoundException2 =
            Exception("Key " + EXERCISE_ID_KEY + " does not exist in the map")
        if (!params.containsKey(EXERCISE_ID_KEY)) {
            throw keyNotFoundException2
        }
        val exerciseId = (params[EXERCISE_ID_KEY] as? String) ?: throw keyNotFoundException2

        // Null data or data without an inputId are only logged; Success entries whose results were
        // never stored are logged and left out, and statuses other than Success, Dropped and Error
        // are ignored.
        processedDataHistory.forEach {
            if (it?.inputId == null) {
                logger.warn("Pose tracker got null datum, [sessionId=$sessionId,exId=$exerciseId]")
                return@forEach
            }
            
            val poseId = it.inputId
            when (it.finishStatus) {
                ProcessedDatumStatus.Success -> {
                    val poseResults = idToPoseResults[poseId]
                    if (poseResults == null) {
                        logger.error("Pose results are not found, [id=$poseId]", null)
                        return@forEach
                    }

                    successes.add(getPoseInvocationInfo(it, poseResults))
                }
                ProcessedDatumStatus.Dropped -> dropped.add(poseId)
                ProcessedDatumStatus.Error -> errors.add(poseId)
                else -> {
                    // Do nothing
                }
            }
        }

        val poseVersionInfo = PoseVersionInfo(calcVersion.hash, calcVersion.version)

        // totalCalls comes from the inherited tracker state and is not recomputed from these
        // lists.
        return PoseResultsInfo(
            sessionId, exerciseId, totalCalls, dropped, errors, poseVersionInfo, successes)
    }
}
