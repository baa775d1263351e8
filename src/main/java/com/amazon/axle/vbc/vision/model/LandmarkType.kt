/*
 * Lists fourteen body landmarks; each label is the JSON key VisionModelLoader looks up to find
 * that landmark's output channel.
 */
package com.amazon.axle.vbc.vision.model

enum class LandmarkType(val label: String) {
    HEAD("head"),
    NECK("neck"),
    LEFT_SHOULDER("left_shoulder"),
    LEFT_ELBOW("left_elbow"),
    LEFT_WRIST("left_wrist"),
    RIGHT_SHOULDER("right_shoulder"),
    RIGHT_ELBOW("right_elbow"),
    RIGHT_WRIST("right_wrist"),
    LEFT_HIP("left_hip"),
    LEFT_KNEE("left_knee"),
    LEFT_ANKLE("left_ankle"),
    RIGHT_HIP("right_hip"),
    RIGHT_KNEE("right_knee"),
    RIGHT_ANKLE("right_ankle"),
    ;

}
