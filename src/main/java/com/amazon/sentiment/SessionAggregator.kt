package com.amazon.sentiment

import com.amazon.sentiment.common.Segment
import com.amazon.sentiment.common.Session

/**
 * Implementations receive segments as an array and must return one Session, even for an empty
 * array.
 */
interface SessionAggregator {
    /**
     * Aggregates the given segments into a single Session.
     */
     fun aggregateSessionFromSegments(segments: Array<Segment>): Session
}
