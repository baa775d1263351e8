/*
 * Pairs a segment with its stored ID; either may be null.
 */
package com.amazon.sentiment

import com.amazon.sentiment.common.Segment

data class SegmentWithId(val segmentId: String?, val segment: Segment?)
