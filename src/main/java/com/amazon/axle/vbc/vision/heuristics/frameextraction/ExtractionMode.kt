/*
 * Names the three phases FrameExtractor moves through when picking active discriminators.
 */
package com.amazon.axle.vbc.vision.heuristics.frameextraction

internal enum class ExtractionMode {
    FRONTAL,
    LATERAL,
    DORSAL
}
