/*
 * Keeps a running record of the inputs processed by one calculator. Each added datum is appended
 * to the history and its status count goes up by one. Only a Success datum adds its latency to the
 * total, maximum and minimum. Subclasses read this state to build their JSON reports, and
 * cleanState resets it between runs.
 */
package com.amazon.wellness.aiwAlgorithms.trackers

import com.fasterxml.jackson.core.JsonProcessingException

abstract class CalcInvocationTracker(val calcVersion: CalcVersion, val lineage: String = "") {
    var processedDataHistory = mutableListOf<ProcessedDatumInfo>()
    var statusNums = HashMap<ProcessedDatumStatus, Int>()
    var totalLatency = 0.toLong()
    var maxLatency = 0.toLong()
    /**
     * Stays at Long.MAX_VALUE, and maxLatency stays at 0, until the first Success arrives.
     */
    var minLatency = Long.MAX_VALUE

    /**
     * Counts every datum, whatever its status.
     */
    val totalCalls: Int
        get() = processedDataHistory.size

    init {
        ProcessedDatumStatus.values().forEach { status: ProcessedDatumStatus ->
            statusNums[status] = 0
        }
    }

    fun getStatusNum(processedDatumStatus: ProcessedDatumStatus): Int {
        return statusNums[processedDatumStatus] ?: 0
    }

    @Throws(JsonProcessingException::class)
    abstract fun getJson(params: Map<String, Any>): String

    fun addProcessedDatum(datum: ProcessedDatumInfo) {
        processedDataHistory.add(datum)
        val currentStatusNum = getStatusNum(datum.finishStatus)
        statusNums[datum.finishStatus] = currentStatusNum + 1

        // Example: successes at 5 ms and 12 ms give a total of 17, a max of 12 and a min of 5.
        if (datum.finishStatus == ProcessedDatumStatus.Success) {
            totalLatency += datum.latencyMs

            if (datum.latencyMs > maxLatency) {
                maxLatency = datum.latencyMs
            }
            if (datum.latencyMs < minLatency) {
                minLatency = datum.latencyMs
            }
        }
    }

    fun cleanState() {
        processedDataHistory = mutableListOf<ProcessedDatumInfo>()
        // The map is left empty rather than reseeded with zeros; getStatusNum's default of 0
        // covers the missing keys.
        statusNums.clear()
        totalLatency = 0
        maxLatency = 0
        minLatency = Long.MAX_VALUE
    }
}
