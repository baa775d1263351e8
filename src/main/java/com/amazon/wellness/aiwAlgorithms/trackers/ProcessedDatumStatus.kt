/*
 * Outcome of processing one input; only Success feeds the latency statistics.
 */
package com.amazon.wellness.aiwAlgorithms.trackers

enum class ProcessedDatumStatus {
    Success,
    Error,
    Dropped,
}
