/*
 * Best label for a frame plus its per-class confidence values.
 */
package com.amazon.axle.vbc.twirl.data

data class FrameInfo(
    val bestLabel: String?,
    val classes: ConfidenceValues?
)
