package com.amazon.sentiment

import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.instrumentation.MetricCounterName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import java.util.Locale

/*
 * This class has logic to calculate notability of a segment and assign a list of notabilities to list of segments. In version 2 of this notability
 * calculation, we additionally ask the segment filter whether these segments could be considered "notable moments"
 * or not. This is extra on top of the
 * version 1 where we compute notability based on the PE bin value and the top descriptor.
 */
class SegmentNotabilityCalculator(
    val notabilityVersion: String = "2.0",
    private val segmentFilter: NotableSegmentFilter = ConfidenceProxyFilterNative()
) {

    /**
     * NEUTRAL_PE_BIN is readable anywhere but settable only inside this class; a segment in this
     * bin is never eligible.
     */
    companion object {
        var NEUTRAL_PE_BIN : Int = 2
            private set

        val commonDescriptors = arrayOf(
            "calm",
            "balanced",
            "focused",
            "interested",
            "knowledgeable",
        )


        // Checks for the top descriptor isn't a common descriptor. If there are no descriptors
        // at all, do not choose as eligible.
        private fun doesNotContainCommonTopDescriptor(segment: Segment): Boolean {
            // A segment with no descriptors is treated as ineligible rather than as having an
            // uncommon top descriptor.
            if (segment.descriptors.isNotEmpty()) {
                // Only the first descriptor is checked, lowercased with the device locale, against
                // the lowercase list above; matching is exact, so "Calm " with a space would not
                // match.
                return segment.descriptors[0].lowercase(Locale.getDefault()) !in commonDescriptors
            }
            return false
        }

        // Class methods
        private fun isNotabilityEligibleV1(segment: Segment): Boolean {
            // V1 eligibility needs both a non-neutral PE bin and an uncommon top descriptor;
            // failing either gives Ineligible.
            return segment.peTwoDBin != NEUTRAL_PE_BIN && doesNotContainCommonTopDescriptor(segment)
        }

        private fun emitMetricsForListOfNotability(notability: List<Notability>) {
            // An empty list would make every percentage below 0/0, giving NaN, because the
            // division is done in Double.
            assert(notability.isNotEmpty())
            val numberOfSegmentsNotabilityIneligible = notability.count { it == Notability.Ineligible }
            val numberOfSegmentsNotabilityEligibleV1 = notability.count { it == Notability.EligibleV1 }
            val numberOfSegmentsNotabilityEligibleV2 = notability.count { it == Notability.EligibleV2 }
            val numberOfSegmentsInASession = notability.size
            // Each percentage is a fraction in 0..1, not 0..100: for example 3 eligible segments
            // out of 12 records 0.25.
            val percentageOfNotabilityInelgible = numberOfSegmentsNotabilityIneligible.toDouble() / numberOfSegmentsInASession
            val percentageOfNotabilityEligibleV1 = numberOfSegmentsNotabilityEligibleV1.toDouble() / numberOfSegmentsInASession
            val percentageOfNotabilityEligibleV2 = numberOfSegmentsNotabilityEligibleV2.toDouble() / numberOfSegmentsInASession

            // Metrics for percentage
            Metrics.recordCounter(MetricMethod.NOTABLE_MOMENT, MetricCounterName.PERCENTAGE_OF_NOTABILITY_INELIGIBLE, percentageOfNotabilityInelgible)
            Metrics.recordCounter(MetricMethod.NOTABLE_MOMENT, MetricCounterName.PERCENTAGE_OF_NOTABILITY_ELIGIBLE_V1, percentageOfNotabilityEligibleV1)
            Metrics.recordCounter(MetricMethod.NOTABLE_MOMENT, MetricCounterName.PERCENTAGE_OF_NOTABILITY_ELIGIBLE_V2, percentageOfNotabilityEligibleV2)

            // Metrics for count of notability
            Metrics.recordCounter(MetricMethod.NOTABLE_MOMENT, MetricCounterName.NUMBER_OF_SEGMENTS_NOTABILITY_INELIGIBLE, numberOfSegmentsNotabilityIneligible.toDouble())
            Metrics.recordCounter(MetricMethod.NOTABLE_MOMENT, MetricCounterName.NUMBER_OF_SEGMENTS_NOTABILITY_ELIGIBLE_V1, numberOfSegmentsNotabilityEligibleV1.toDouble())
            Metrics.recordCounter(MetricMethod.NOTABLE_MOMENT, MetricCounterName.NUMBER_OF_SEGMENTS_NOTABILITY_ELIGIBLE_V2, numberOfSegmentsNotabilityEligibleV2.toDouble())

            // Metrics for total number of segments in a session
            Metrics.recordCounter(MetricMethod.NOTABLE_MOMENT, MetricCounterName.NUMBER_OF_SEGMENTS_IN_A_SESSION, numberOfSegmentsInASession.toDouble())
        }
    }

    // Non-Class methods
    fun getNotabilityEligibleV1ForSegment(segment: Segment): Notability {
        return if (isNotabilityEligibleV1(segment)) Notability.EligibleV1 else Notability.Ineligible
    }

    /**
     * The filter judges the original segments, while eligibility is computed on the cloned ones;
     * both lists are paired by index, so they must be the same length and order.
     */
    fun getNotabilityEligibleV2ForSegments(
        segments: List<Segment>,
        clonedSegments: List<Segment>
    ): List<Notability> {
        // The filter result is read by position; if it is shorter than clonedSegments, the lookup
        // below throws.
        val segmentsThatAreConsideredNotable = segmentFilter.filterSegments(segments)
        return clonedSegments.mapIndexed{index, segment ->
            val isNotabilityEligibleV1 = isNotabilityEligibleV1(segment)
            // EligibleV2 needs both V1 eligibility and the filter's approval; the filter alone
            // cannot promote an ineligible segment.
            if (isNotabilityEligibleV1 && segmentsThatAreConsideredNotable[index]) Notability.EligibleV2
            else if (isNotabilityEligibleV1) Notability.EligibleV1
            else Notability.Ineligible
        }
    }

    fun getNotabilityForSegments(
        segmentsWithSegmentId: List<Pair<String, Segment>>,
        clonedSegmentsWithSegmentId: List<Pair<String, Segment>>
    ): List<Notability> {
        val segments = segmentsWithSegmentId.map { it.second }
        val clonedSegments = clonedSegmentsWithSegmentId.map { it.second }
        // Any version string other than exactly "2.0" falls back to V1, and V1 ignores the cloned
        // segments entirely.
        val notability = if (notabilityVersion == "2.0") getNotabilityEligibleV2ForSegments(
            segments,
            clonedSegments
        ) else segments.map { getNotabilityEligibleV1ForSegment(it) }
        // Metrics are emitted on every call, so an empty input list reaches the non-empty
        // assertion above.
        emitMetricsForListOfNotability(notability)
        return notability
    }
}
