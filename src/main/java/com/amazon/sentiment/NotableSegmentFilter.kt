package com.amazon.sentiment

import com.amazon.sentiment.common.Segment

interface NotableSegmentFilter {
    /**
     * Returns one entry per segment, in order.
     */
    fun filterSegments(segmentBatch: List<Segment>): Array<Boolean>
}
