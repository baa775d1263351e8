/*
 * Bundles frame results, pre-twirl frame results and keyed session extraction results; any of
 * these may be null.
 */
package com.amazon.axle.vbc.twirl.data

import java.util.ArrayList
import java.util.HashMap

data class AlgorithmResults(
    val frames: ArrayList<FrameMetadata>?,
    val preTwirlFrames: ArrayList<PreTwirlFrameMetadata>?,
    val sessionResult: HashMap<String, FrameExtractionInfo>?
)
