/*
 * Groups the first-pass and second-pass percentiles with the search window range and decision
 * window size.
 */
package com.amazon.axle.vbc.vision.heuristics.frameextraction.data

data class ExtractionParams(val firstPassPercentile:Float, val secondPassPercentile:Float, val searchWindowRange:Int, val decisionWindowSize: Int)
