/*
 * Frame id paired with optional decision and search windows as integer pairs.
 */
package com.amazon.axle.vbc.twirl.data

data class FrameExtractionInfo(val frameId: String?, val decisionWindow: Pair<Int, Int>?, val searchWindow: Pair<Int, Int>?)
