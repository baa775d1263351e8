/*
 * Asks native code which segments pass a confidence-proxy filter and returns one flag per segment,
 * in the input order. Segment handles go in as a LongArray; the result is the native flags on
 * success, or all false on error. Either way it records a success or failure metric, then the pass
 * fraction and pass count.
 */
package com.amazon.sentiment

import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.instrumentation.Logger
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics

internal class ConfidenceProxyFilterNative : NotableSegmentFilter {
    companion object {
        /**
         * The library must be loaded before the external function below can be called, so loading
         * happens when the companion is first initialized.
         */
        init {
            System.loadLibrary("sentiment")
        }

        private external fun getConfidenceProxyFilterPassed(segmentHandles: LongArray): Result<Array<Boolean>>
    }

    override fun filterSegments(segments: List<Segment>): Array<Boolean> {
        // The assert is what keeps the pass-fraction division below from running with a zero
        // divisor.
        assert(segments.isNotEmpty())

        val filterPassed = when (val result = getConfidenceProxyFilterPassed(
            segments.map { it.handle }.toLongArray()
        )) {
            is Result.Success -> {
                Metrics.recordSuccess(
                    MetricMethod.NOTABLE_MOMENT,
                    MetricFailureName.CONFIDENCE_PROXY_FILTER
                )
                result.result
            }
            is Result.Error -> {
                Metrics.recordFailure(
                    MetricMethod.NOTABLE_MOMENT,
                    MetricFailureName.CONFIDENCE_PROXY_FILTER
                )
                Logger.e("ConfidenceProxyFilter", result.errorMessage)
                // Returning one false per input keeps the result aligned with the segments, so
                // callers treat every segment as not passing.
                Array(segments.size) { false }
            }
        }
        val numberSegmentsPass = filterPassed.filter { it }.size
        // A fraction from 0 to 1 rather than a percent, e.g. 3 of 4 segments passing gives 0.75.
        val percentageOfSegmentsPassConfidenceProxyFilter =
            numberSegmentsPass.toDouble() / segments.size
        Metrics.recordCounter(
            MetricMethod.NOTABLE_MOMENT,
            MetricCounterName.PERCENTAGE_OF_SEGMENTS_PASS_CONFIDENCE_PROXY_FILTER,
            percentageOfSegmentsPassConfidenceProxyFilter
        )
        Metrics.recordCounter(
            MetricMethod.NOTABLE_MOMENT,
            MetricCounterName.NUMBER_OF_SEGMENTS_PASS_CONFIDENCE_PROXY_FILTER,
            numberSegmentsPass.toDouble()
        )
        return filterPassed
    }
}
