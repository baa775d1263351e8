/*
 * Outcome of processing one input, with latency in milliseconds and start time in nanoseconds.
 */
package com.amazon.wellness.aiwAlgorithms.trackers

class ProcessedDatumInfo(
    val inputId: String,
    val inputTimestamp: Long,
    val latencyMs: Long,
    val finishStatus: ProcessedDatumStatus,
    val startTimeNs: Long
) {

}
