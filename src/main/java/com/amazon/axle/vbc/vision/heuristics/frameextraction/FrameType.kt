/*
 * Views a frame can be classified as, each carrying a lowercase label string.
 */
package com.amazon.axle.vbc.vision.heuristics.frameextraction

enum class FrameType(val label: String) {
    FRONT("front"),
    BACK("back"),

    RIGHT("right"),
    LEFT("left"),
    FRONTRIGHT("frontright"),
    FRONTLEFT("frontleft"),
    BACKRIGHT("backright"),
    BACKLEFT("backleft")
}
