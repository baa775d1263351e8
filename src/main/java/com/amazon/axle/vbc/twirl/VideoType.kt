/*
 * Pairs each video kind with the name of the algorithm run on it.
 */
package com.amazon.axle.vbc.twirl

enum class VideoType(val video: String, val algorithm: String) {
    preTwirl("preTwirl", "poseDetection"),
    twirl("twirl", "frameExtraction");
}
