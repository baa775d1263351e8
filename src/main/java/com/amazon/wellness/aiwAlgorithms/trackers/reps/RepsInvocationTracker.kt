/*
 * Records rep-counting results for each processed datum, counts completed reps and builds the
 * serializable reps summary for a session. addRepsDatum appends each result to
 * processedRepsDataHistory. On a rep-end flag it also increments totalReps and remembers the
 * reported mid-rep frame. getProcessedRepsResults replays that history and relabels the remembered
 * mid-rep frames. getJsonObject joins those results with the dropped and failed ids from the base
 * tracker's processedDataHistory, and getJson serializes the summary with a shared Jackson mapper.
 * clean resets the three local state fields and then the base state.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.reps

import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount.RepCountPredictionResult
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount.RepFlagType
import com.amazon.wellness.aiwAlgorithms.algorithms.utils.TimestampedId
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.TaggedLogger
import com.amazon.wellness.aiwAlgorithms.trackers.AlgoVersionInfo
import com.amazon.wellness.aiwAlgorithms.trackers.CalcInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.CalcVersion
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumInfo
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumStatus
import com.amazon.wellness.aiwAlgorithms.utils.nanoToMicroSeconds
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

class RepsInvocationTracker(calcVersion: CalcVersion, lineage: String = "") :
    CalcInvocationTracker(calcVersion, lineage) {
    /**
     * Only addRepsDatum increments this, once per REP_END_FRAME result, and clean resets it to 0.
     */
    var totalReps = 0
    val processedRepsDataHistory: MutableList<RepsInvocationInfo> = mutableListOf()
    /**
     * Filled in addRepsDatum but read only at output time, so a mid frame stored before its rep
     * end is still relabelled.
     */
    val midFrameTsIds: MutableSet<TimestampedId> = mutableSetOf()

    fun addRepsDatum(datumInfo: ProcessedDatumInfo, repsResult: RepCountPredictionResult) {
        val repsCountFlagType = repsResult.repsCountFlagType
        // This stored timestamp must equal the timestamp inside midRepFrameTsId, because
        // getProcessedRepsResults looks entries up by id together with this value.
        val repsResultsTs = nanoToMicroSeconds(datumInfo.startTimeNs)
        processedRepsDataHistory.add(
            RepsInvocationInfo(
                datumInfo.inputId,
                repsResultsTs,
                RepCountPredictions(
                    repsCountFlagType = repsCountFlagType,
                    signalTypeToSignalValue = repsResult.signalTypeToSignalValue
                )
            )
        )

        // Example: results f1, f2 and f3, where f3 is REP_END_FRAME and names f2 as its mid frame,
        // give totalReps 1, and f2 is later reported as REP_MID_FRAME.
        if (repsCountFlagType == RepFlagType.REP_END_FRAME.value) {
            midFrameTsIds.add(repsResult.midRepFrameTsId)
            totalReps++
        }
    }

    fun clean() {
        processedRepsDataHistory.clear()
        midFrameTsIds.clear()
        totalReps = 0
        cleanState()
    }

    // Marks the recorded mid-rep frames with the mid-frame flag, keeping every other datum's flag.
    fun getProcessedRepsResults(): List<RepsInvocationInfo> {
        // Builds new RepsInvocationInfo objects instead of changing the history, so repeated calls
        // give the same output; ids and prediction data are read with !!, so every stored entry
        // needs both to be non-null.
        val processedResults = mutableListOf<RepsInvocationInfo>()
        processedRepsDataHistory.forEach { repsDatum ->
            val tsId = TimestampedId(repsDatum.id!!, repsDatum.timestamp)

            val updatedRepsCountFlagType = if (midFrameTsIds.contains(tsId)) {
                RepFlagType.REP_MID_FRAME.value
            } else {
                repsDatum.repCountPredictionData!!.repsCountFlagType
            }

            processedResults.add(
                RepsInvocationInfo(
                    repsDatum.id,
                    repsDatum.timestamp,
                    RepCountPredictions(
                        repsCountFlagType = updatedRepsCountFlagType,
                        signalTypeToSignalValue = repsDatum.repCountPredictionData!!.signalTypeToSignalValue
                    )
                )
            )
        }
        return processedResults
    }

    fun getJsonObject(params: Map<String, Any>): RepsResultsInfo {
        // Both keys must be present and hold Strings; otherwise a plain Exception is thrown before
        // any output is built.
        if (!params.containsKey(SESSION_ID_KEY)) {
            throw kotlin.Exception("Key $SESSION_ID_KEY does not exist in the map")
        }

        val sessionId = params[SESSION_ID_KEY]
        if (sessionId !is String) {
            throw kotlin.Exception("Key $SESSION_ID_KEY does not exist in the map")
        }

        if (!params.containsKey(EXERCISE_ID_KEY)) {
            throw kotlin.Exception("Key $EXERCISE_ID_KEY does not exist in the map")
        }

        val runId = params[EXERCISE_ID_KEY]
        if (runId !is String) {
            throw kotlin.Exception("Key $EXERCISE_ID_KEY does not exist in the map")
        }

        val droppedIds = mutableListOf<String>()
        val errorIds = mutableListOf<String>()
        // Sorts the base tracker's entries by finish status: Error ids go to errorIds, Dropped ids
        // to droppedIds, and any other status is skipped.
        processedDataHistory.forEach { processedResult ->
            val inputId = processedResult.inputId
            when (processedResult.finishStatus) {
                ProcessedDatumStatus.Error -> {
                    errorIds.add(inputId)
                }
                ProcessedDatumStatus.Dropped -> {
                    droppedIds.add(inputId)
                }
                else -> {
                }
            }
        }

        val versionInfo = AlgoVersionInfo(calcVersion.hash, calcVersion.version)
        val results = getProcessedRepsResults()

        return RepsResultsInfo(
            sessionId, runId, totalCalls, droppedIds, errorIds, versionInfo, results, totalReps
        )
    }

    @Throws(JsonProcessingException::class)
    override fun getJson(params: Map<String, Any>): String {
        // Validation exceptions thrown by getJsonObject also surface here, before any
        // serialization starts.
        return mapper.writeValueAsString(getJsonObject(params))
    }

    companion object {
        const val EXERCISE_ID_KEY = "runId"

        const val SESSION_ID_KEY = "sessionId"

        val logger = TaggedLogger(AlgoLogger.logger, "AiwRepsInvocationTracker")

        val mapper: ObjectMapper = jacksonObjectMapper()
    }
}
