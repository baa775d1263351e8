/*
 * One extracted frame: its id, an optional type and bitmap, a confidence, and optional decision
 * and search windows as integer pairs.
 */
package com.amazon.axle.vbc.vision.heuristics.frameextraction.data

import android.graphics.Bitmap

import com.amazon.axle.vbc.vision.heuristics.frameextraction.FrameType

data class ExtractedFrame(val frameId: Int, val type: FrameType?, val bitmap: Bitmap?, val confidence: Float, val decisionWindow: Pair<Int, Int>?, val searchWindow: Pair<Int, Int>?)
