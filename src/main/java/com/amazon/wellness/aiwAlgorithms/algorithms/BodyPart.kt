/*
 * Lists the 26 body parts a key point can name, in alphabetical order.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms

enum class BodyPart {
    /**
     * Adding an entry anywhere but the end shifts the ordinal of every later entry.
     */
    BELLY_BUTTON,
    HEAD_TOP,
    LEFT_ANKLE,
    LEFT_EAR,
    LEFT_ELBOW,
    LEFT_FINGERTIPS,
    LEFT_HEEL,
    LEFT_HIP,
    LEFT_KNEE,
    LEFT_SHOULDER_JOINT,
    LEFT_TOES,
    LEFT_WRIST,
    MIDDLE_NECK,
    MIDDLE_SPINE,
    RIGHT_ANKLE,
    RIGHT_EAR,
    RIGHT_ELBOW,
    RIGHT_FINGERTIPS,
    RIGHT_HEEL,
    RIGHT_HIP,
    RIGHT_KNEE,
    RIGHT_SHOULDER_JOINT,
    RIGHT_TOES,
    RIGHT_WRIST,
    SHOULDER_BLADES_MIDDLE_BOTTOM,
    TIP_OF_NOSE;
}
