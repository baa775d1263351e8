/*
 * Collects auto-pause prediction results by input id, beside the base tracker's history, and turns
 * both into a JSON report. Callers store each result with addAutoPauseResult and each datum with
 * addProcessedDatum. getJsonObject walks the history in order, putting dropped and errored ids
 * into lists and joining each successful datum with its stored result. getJson serializes that
 * report with the shared mapper. clean resets the map and the base state together.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.autopause

import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.autopause.AutoPausePredictionResult
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.TaggedLogger
import com.amazon.wellness.aiwAlgorithms.trackers.AlgoVersionInfo
import com.amazon.wellness.aiwAlgorithms.trackers.CalcInvocationTracker
import com.amazon.wellness.aiwAlgorithms.trackers.CalcVersion
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumStatus
import com.amazon.wellness.aiwAlgorithms.utils.nanoToMicroSeconds
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import java.util.concurrent.ConcurrentHashMap

class AutoPauseInvocationTracker(calcVersion: CalcVersion, lineage: String = "") :
    CalcInvocationTracker(calcVersion, lineage) {

    /**
     * Holds one result per id, so a repeated id overwrites the earlier result, and duplicate
     * history entries for that id all report the latest one.
     */
    val idToAutoPauseResults = ConcurrentHashMap<String, AutoPausePredictionResult>()

    fun addAutoPauseResult(id: String, autoPauseResult: AutoPausePredictionResult) {
        idToAutoPauseResults[id] = autoPauseResult
    }

    /**
     * Both stores must be cleared together, or leftover results would still count toward the next
     * report's total.
     */
    fun clean() {
        idToAutoPauseResults.clear()
        cleanState()
    }

    // Missing or non-string ids are reported as missing keys
    fun getJsonObject(params: Map<String, Any>): AutoPauseResultsInfo {
        // The session id is checked first, so when both keys are missing, only its key is named in
        // the exception.
        val sessionId = (params[SESSION_ID_KEY] as? String) ?: throw Exception("Key $SESSION_ID_KEY does not exist in the map")
        val exerciseId = (params[EXERCISE_ID_KEY] as? String) ?: throw Exception("Key $EXERCISE_ID_KEY does not exist in the map")

        val droppedInputIds = mutableListOf<String>()
        val errorInputIds = mutableListOf<String>()
        val calcInvocations = mutableListOf<AutoPauseInvocationInfo>()
        for (datum in processedDataHistory) {
            val inputId = datum.inputId
            when (datum.finishStatus) {
                ProcessedDatumStatus.Dropped -> droppedInputIds.add(inputId)
                ProcessedDatumStatus.Error -> errorInputIds.add(inputId)
                ProcessedDatumStatus.Success -> {
                    // A successful datum with no stored result is left out of calcInvocations
                    // without any error.
                    idToAutoPauseResults[inputId]?.let {
                        // Latency is scaled from milliseconds to microseconds, so 7 ms becomes
                        // 7000.
                        calcInvocations.add(
                            AutoPauseInvocationInfo(
                                inputId,
                                nanoToMicroSeconds(datum.startTimeNs),
                                datum.latencyMs * 1000,
                                it.insideScore,
                                it.insideFlag,
                                it.tooCloseScore,
                                it.tooCloseFlag,
                                it.predictedClass
                            )
                        )
                    }
                }
            }
        }

        // The count is the map's size, not calcInvocations.size, so it includes results whose ids
        // never appear in the history. AlgoVersionInfo takes the hash first, which matches its
        // modelHash parameter.
        val autoPauseResultsInfo = AutoPauseResultsInfo(
            sessionId,
            exerciseId,
            idToAutoPauseResults.size,
            droppedInputIds,
            errorInputIds,
            AlgoVersionInfo(calcVersion.hash, calcVersion.version),
            calcInvocations
        )

        return autoPauseResultsInfo
    }

    @Throws(JsonProcessingException::class)
    override fun getJson(params: Map<String, Any>): String {
        val results = getJsonObject(params)
        val jsonResults = mapper.writeValueAsString(results)
        return jsonResults
    }

    companion object {
        /**
         * A single mapper is shared by every tracker instance.
         */
        val mapper: ObjectMapper = jacksonObjectMapper()
        val logger = TaggedLogger(AlgoLogger.logger, "AiwAutoPauseInvocationTracker")
        const val SESSION_ID_KEY = "sessionId"
        /**
         * The exercise id is read from the params entry whose key is runId.
         */
        const val EXERCISE_ID_KEY = "runId"
    }

}
