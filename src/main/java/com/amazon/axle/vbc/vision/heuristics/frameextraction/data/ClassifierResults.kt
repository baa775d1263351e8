/*
 * Holds one frame's classifier output: its id, an optional best type, and confidences.
 */
package com.amazon.axle.vbc.vision.heuristics.frameextraction.data

import com.amazon.axle.vbc.vision.heuristics.frameextraction.FrameType

data class ClassifierResults(val frameId: Int, val bestFrameType: FrameType?, val confidences : FloatArray)
