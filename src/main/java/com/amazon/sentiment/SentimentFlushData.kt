package com.amazon.sentiment

import com.amazon.sentiment.common.Segment

/**
 * Both the array and its elements may be null.
 */
data class SentimentFlushData(val segments: Array<out Segment?>?)
