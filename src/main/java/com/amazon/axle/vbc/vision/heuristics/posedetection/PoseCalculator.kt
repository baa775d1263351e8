package com.amazon.axle.vbc.vision.heuristics.posedetection

import android.util.Size

import com.amazon.axle.vbc.vision.heuristics.posedetection.data.BoundingBox
import com.amazon.axle.vbc.vision.model.data.Landmark

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Contains pure, static functions that perform calculations relating to pose heuristics.
 */
object PoseCalculator {
    /**
     * Returns the "angle of incidence" in radians between landmark1 and landmark2
     *
     * The result is PI/2 minus the absolute angle of the line through both landmarks, measured against the
     * horizontal axis:
     * 1. Landmark values are normalized in terms of the original image size, so the image's aspect ratio is
     *    factored in for accurate angle calculation.
     * 2. If the line between both landmarks is vertical, the angle of incidence is 0.
     */
    fun angleOfIncidence(landmark1: Landmark, landmark2: Landmark, originalImageSize: Size): Double {
        // We adjust for the AR of the original image
        val originalImageAR: Float = (originalImageSize.height.toFloat() / originalImageSize.width.toFloat())
        // A vertical line divides by zero here; Float division gives ±Infinity, atan maps that to
        // ±PI/2, and the result is 0. Coincident points give NaN, which fails every comparison
        // made by callers. Example: dy 0.2, dx 0.1, height/width 0.75 gives atan(1.5), about 0.98
        // rad.
        val theta: Float =
            atan(((landmark1.y - landmark2.y) / (landmark1.x - landmark2.x)) * originalImageAR)
        // Result lies in [0, PI/2]: 0 for a vertical line, PI/2 for a horizontal one.
        return Math.PI / 2 - abs(theta).toFloat()
    }

    /**
     * Returns the euclidean distance between 2 landmarks
     */
    fun distanceBetweenPoints(landmark1: Landmark, landmark2: Landmark): Float =
        arrayOf(landmark1.x, landmark1.y)
            .zip(arrayOf(landmark2.x, landmark2.y))
            .map { (bjt1, bjt2) -> (bjt1 - bjt2).toDouble().pow(2).toFloat()
            }
            .reduce(Float::plus)
            .let { sqrt(it) }

    /**
     * Generates a bounding box around the given landmarks; without landmarks it spans the whole normalized frame
     */
    fun boundingBox(landmarks: Collection<Landmark>): BoundingBox =
        BoundingBox(
            top = landmarks.minByOrNull { it.y }?.y ?: 0.0F,
            bottom = landmarks.maxByOrNull { it.y }?.y ?: 1.0F,
            left = landmarks.minByOrNull { it.x }?.x ?: 0.0F,
            right = landmarks.maxByOrNull { it.x }?.x ?: 1.0F,
        )
}
