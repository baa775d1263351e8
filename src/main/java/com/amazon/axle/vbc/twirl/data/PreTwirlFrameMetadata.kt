/*
 * Per-frame record of pose landmarks, the raw pose errors and a smoothed pose feedback for that
 * frame.
 */
package com.amazon.axle.vbc.twirl.data

import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseError
import com.amazon.axle.vbc.vision.heuristics.posedetection.PoseFeedback
import com.amazon.axle.vbc.vision.model.LandmarkType
import com.amazon.axle.vbc.vision.model.data.Landmark

data class PreTwirlFrameMetadata (
    val frameId: String?,
    val timeStamp: String?,
    val landmarks: Map<LandmarkType, Landmark?>?,
    val feedback: List<PoseError>?,
    val feedbackSmoothed: PoseFeedback?
)
