/*
 * Pairs a possibly null segment with whether it is intermediate.
 */
package com.amazon.sentiment

import com.amazon.sentiment.common.Segment

data class SentimentResult(val segment: Segment?, val isIntermediate: Boolean)
