/*
 * Enumerates two detection types, FULL and HEAD_TO_KNEE, carrying no extra data.
 */
package com.amazon.axle.vbc.twirl

enum class DetectionType {
    FULL,
    HEAD_TO_KNEE
}
