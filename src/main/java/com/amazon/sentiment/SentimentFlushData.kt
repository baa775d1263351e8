package com.amazon.sentiment

import com.amazon.sentiment.common.Segment

/**
 * The array may be null when the flush produced no segments.
 */
data class SentimentFlushData(val segments: Array<Segment>?)
