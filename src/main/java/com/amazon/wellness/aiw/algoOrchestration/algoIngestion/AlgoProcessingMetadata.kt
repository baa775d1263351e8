/*
 * Builds a JSON-ready summary of one processing run: session ids and recording times from a
 * parameter map, a per-frame list of ids with times relative to the earliest frame, and
 * orchestrator plus per-calculator metrics. buildMetadata is the entry point. It reads the
 * required string parameters, takes the PoseEstimation tracker's processed history for the frames,
 * and then calls getFramesMetadata and getCalculatorMetricsMetadata. The Jackson annotations map
 * each field to a snake_case key. The fields are nullable, so a parsed document may lack them, but
 * buildMetadata always fills every one.
 */
package com.amazon.wellness.aiw.algoOrchestration.algoIngestion

import com.amazon.wellness.aiwAlgorithms.algorithms.CalcName
import com.amazon.wellness.aiwAlgorithms.algorithms.OrchestratorSession
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoCalculatorMetrics
import com.amazon.wellness.aiwAlgorithms.metrics.AiwAlgoMetrics
import com.amazon.wellness.aiwAlgorithms.trackers.ProcessedDatumInfo
import com.amazon.wellness.aiwAlgorithms.utils.getFromMapOrThrow
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

data class AlgoProcessingMetadata @JsonCreator constructor(
    @JsonProperty(value = "app_session_id")val sessionId: String?,
    @JsonProperty(value = "workout_mode")val workoutMode: String?,
    @JsonProperty(value = "run_id")val runId: String?,
    @JsonProperty(value = "recording_start_time")val startTimeUTC: String?,
    @JsonProperty(value = "recording_end_time")val endTimeUTC: String?,
    @JsonProperty(value = "frames")val frames: List<FrameMetadata>?,
    @JsonProperty(value = "metrics") val algoMetrics: AlgoMetricsMetadata?
){
    companion object {
        /**
         * Re-keys the map by each CalcName's name and converts each value. If two keys yield the
         * same name, mapKeys keeps the later entry.
         */
        fun getCalculatorMetricsMetadata(calculatorMetrics: Map<CalcName, AiwAlgoCalculatorMetrics>): Map<String, CalculatorMetricsMetadata> {
            return calculatorMetrics.mapKeys {
                it.key.name
            }.mapValues {
                CalculatorMetricsMetadata.fromCalculatorMetrics(it.value)
            }
        }

        fun getFramesMetadata(calcInputs: List<ProcessedDatumInfo>):List<FrameMetadata>{
            // An empty history gives an empty list, so the throw below is only reached if
            // minByOrNull finds no element.
            if(calcInputs.isEmpty()) return listOf()
            // recording start time is input timestamp of the very first frame
            val frameWithFirstTimestamp = calcInputs.minByOrNull {
                it.inputTimestamp
            } ?: throw Exception("Cannot find datum info with the smallest timestamp")
            val recordingTimeStart = frameWithFirstTimestamp.inputTimestamp
            // Output keeps the input order and is not sorted. Each offset is measured from the
            // smallest timestamp, so none is negative. For example, inputs at 1000, 1500 and 1200
            // give 0, 500 and 200.
            return calcInputs.map {
                FrameMetadata(
                    frameId = it.inputId,
                    frameTsMicro = it.inputTimestamp - recordingTimeStart
                )
            }
        }

        fun buildMetadata(
            generalParams: Map<String, Any>,
            algoMetrics: AiwAlgoMetrics,
            sessionInfo: OrchestratorSession
        ): AlgoProcessingMetadata{
            // Each parameter must be present and be a String. A value of another type is treated
            // like a missing key and throws the same message.
            val sessionId: String = generalParams["sessionId"] as? String ?: throw Exception("Key sessionId does not exist in the map")
            val workoutMode: String = generalParams["workoutMode"] as? String ?: throw Exception("Key workoutMode does not exist in the map")
            val runId: String = generalParams["runId"] as? String ?: throw Exception("Key runId does not exist in the map")
            val startTimeUTC: String = generalParams["recordingStartTime"] as? String ?: throw Exception("Key recordingStartTime does not exist in the map")
            val endTimeUTC: String = generalParams["recordingEndTime"] as? String ?: throw Exception("Key recordingEndTime does not exist in the map")
            // Frame entries come only from the PoseEstimation tracker; the other calculators'
            // histories are not listed.
            val poseEstimationDatums: List<ProcessedDatumInfo> = getFromMapOrThrow(sessionInfo.calcNameToTracker, CalcName.PoseEstimation).processedDataHistory
            val framesMetadata = getFramesMetadata(poseEstimationDatums)
            val orchestratorMetricsMetadata = OrchestratorMetricsMetadata.fromOrchestratorMetrics(algoMetrics.orchestratorMetrics)
            val calculatorMetricsMetadata = getCalculatorMetricsMetadata(algoMetrics.calcNameToMetrics)
            val algoMetricsMetadata = AlgoMetricsMetadata(calculatorMetricsMetadata, orchestratorMetricsMetadata)


            return AlgoProcessingMetadata(
                sessionId,
                workoutMode,
                runId,
                startTimeUTC,
                endTimeUTC,
                framesMetadata,
                algoMetricsMetadata
            )
        }
    }
}
