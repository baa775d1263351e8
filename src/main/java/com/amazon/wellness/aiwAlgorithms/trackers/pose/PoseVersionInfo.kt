/*
 * Describes a pose model by its hash and version string, plus the joint names tied to it, which
 * default to a fixed list of 26 names.
 */
package com.amazon.wellness.aiwAlgorithms.trackers.pose

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The names are sorted alphabetically, so left and right joints line up twelve places apart:
 * left_ankle is at index 2 and right_ankle at 14.
 */
val JOINTS_LIST = listOf(
    "belly_button",
    "head_top",
    "left_ankle",
    "left_ear",
    "left_elbow",
    "left_fingertips",
    "left_heel",
    "left_hip",
    "left_knee",
    "left_shoulder_joint",
    "left_toes",
    "left_wrist",
    "middle_neck",
    "middle_spine",
    "right_ankle",
    "right_ear",
    "right_elbow",
    "right_fingertips",
    "right_heel",
    "right_hip",
    "right_knee",
    "right_shoulder_joint",
    "right_toes",
    "right_wrist",
    "shoulder_blades_middle_bottom",
    "tip_of_nose"
)
/**
 * jointsList falls back to JOINTS_LIST only when a Kotlin caller omits it; an explicit null stays
 * null.
 */
data class PoseVersionInfo @JsonCreator constructor(
    @JsonProperty("model_hash") val modelHash: String?,
    @JsonProperty("version") val modelVersion: String?,
    @JsonProperty("model_joints_list") val jointsList: List<String>? = JOINTS_LIST
)
