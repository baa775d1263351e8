/*
 * Prepares pose keypoint reps, indexed frame, joint, coordinate, for error detection.
 * spatialNormRep subtracts a mean offset from each x and y and divides by the rep's median
 * shoulder-to-hip distance. calculateRepScale gets that distance by running calcPoseScale on each
 * frame. medianFilter smooths a 2D frame sequence column by column. temporalNormRep repeats or
 * trims that sequence to exactly seqLen + 2 * pad frames.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.errordetection

import com.amazon.wellness.aiwAlgorithms.algorithms.BodyPart
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError
import com.amazon.wellness.aiwAlgorithms.utils.ArrayUtils
import com.amazon.wellness.aiwAlgorithms.utils.calculateMedian
import kotlin.math.pow
import kotlin.math.sqrt

class ErrorDetectionUtils {
    companion object {

        private val log: IAlgoLogger = AlgoLogger.logger

        /**
         * With 0 here, temporalNormRep's output length is just seqLen.
         */
        val pad = 0

        /**
         * Only this class can set it, and no code here does, so it stays 128.
         */
        var seqLen = 128
            private set

        /**
         * Joint indices are BodyPart ordinals, so keypoints must be ordered as in that enum.
         */
        val rightHipIndex = BodyPart.RIGHT_HIP.ordinal
        val leftHipIndex = BodyPart.LEFT_HIP.ordinal
        val rightShoulderIndex = BodyPart.RIGHT_SHOULDER_JOINT.ordinal
        val leftShoulderIndex = BodyPart.LEFT_SHOULDER_JOINT.ordinal

        /**
         * Expects a flat array with joint i's x at 2 * i and y at 2 * i + 1. Shoulders at (0,0)
         * and (2,0) give midpoint (1,0), and hips at (0,4) and (2,4) give (1,4), so the scale is
         * 4. The math runs in Double, because 0.5 is a Double.
         */
        fun calcPoseScale(posePointRepCentered: FloatArray): Float {
            val rightHipX = posePointRepCentered[rightHipIndex * 2]
            val leftHipX = posePointRepCentered[leftHipIndex * 2]
            val rightHipY = posePointRepCentered[rightHipIndex * 2 + 1]
            val leftHipY = posePointRepCentered[leftHipIndex * 2 + 1]

            val rightShoulderX = posePointRepCentered[rightShoulderIndex * 2]
            val leftShoulderX = posePointRepCentered[leftShoulderIndex * 2]
            val rightShoulderY = posePointRepCentered[rightShoulderIndex * 2 + 1]
            val leftShoulderY = posePointRepCentered[leftShoulderIndex * 2 + 1]

            val hipCenterX = 0.5 * (rightHipX + leftHipX)
            val hipCenterY = 0.5 * (rightHipY + leftHipY)

            val shoulderCenterX = 0.5 * (rightShoulderX + leftShoulderX)
            val shoulderCenterY = 0.5 * (rightShoulderY + leftShoulderY)

            val dist =
                sqrt((shoulderCenterX - hipCenterX).pow(2) + (shoulderCenterY - hipCenterY).pow(2))
            return dist.toFloat()
        }

        /**
         * Flattening each frame joint by joint puts x at 2 * j only when every joint has exactly
         * two coordinates. The median keeps one odd frame from setting the scale.
         */
        fun calculateRepScale(rep: Array<Array<FloatArray>>): Float {
            val repScales = FloatArray(rep.size)
            rep.forEachIndexed { index, singleRep ->
                val singleFrameKeyPointsList = mutableListOf<Float>()
                singleRep.forEach { keypoint: FloatArray ->
                    singleFrameKeyPointsList.addAll(keypoint.toList())
                }
                val repScale = calcPoseScale(singleFrameKeyPointsList.toFloatArray())
                repScales[index] = repScale
            }
            return calculateMedian(repScales, false)
        }

        @Throws(AiwRuntimeError::class)
        fun spatialNormRep(rep: Array<Array<FloatArray>>): Array<Array<FloatArray>> {
            try {

                // Frame 0 sets the shape of every frame. An empty rep throws here, and the catch
                // below turns that into an AiwRuntimeError.
                val repSpatialNorm = Array(rep.size) { Array(rep[0].size) { FloatArray(rep[0][0].size) } }

                val repIndices = rep.indices
                val jointIndices = rep[0].indices

                val mean = ArrayUtils.calculate3DMean(rep)
                val meanArray = ArrayUtils.calculate2DMean(ArrayUtils.transpose(mean))
                val repScale = calculateRepScale(rep)
                // Only coordinates 0 and 1 are written, so any further coordinate stays 0.
                for (repIndex in repIndices) {
                    for (jointIndex in jointIndices) {
                        // A rep scale of 0.2 divides each offset by 0.201.
                        repSpatialNorm[repIndex][jointIndex][0] =
                            (rep[repIndex][jointIndex][0] - meanArray[0]) / (ErrorDetectionConsts.devFactor + repScale)
                        repSpatialNorm[repIndex][jointIndex][1] =
                            (rep[repIndex][jointIndex][1] - meanArray[1]) / (ErrorDetectionConsts.devFactor + repScale)
                    }
                }

                return repSpatialNorm
            } catch (e: Exception) {
                log.error(
                    "AiwErrorDetectionCalculator",
                    "Error while performing spatial normalization on a rep with error:",
                    e
                )
                // Any failure is logged, then rethrown as an AiwRuntimeError that carries only the
                // message.
                throw AiwRuntimeError(e.localizedMessage)
            }
        }

        // Column-wise median over a sliding window of k rows on each side.
        fun medianFilter(rep: Array<FloatArray>, k: Int): Array<FloatArray> {
            // The window is clipped at the edges: with k = 2, row 0 uses rows 0 to 2 and middle
            // rows use 5 rows. An empty rep returns empty, because the row initializer never runs.
            val arr = rep.clone()
            val rows = rep.size
            val filtered = Array(rows) { FloatArray(rep[0].size) }
            for (i in arr.indices) {
                val bottom = maxOf(0, i - k)
                val top = minOf(rows - 1, i + k)
                val kernel = arr.slice(bottom..top).toTypedArray()
                val medValues = ArrayUtils.calculate2DMatrixColumnMedian(kernel, false)
                filtered[i] = medValues
            }
            return filtered
        }

        // Repeats leading frames until the sequence is long enough, then takes a centered window.
        fun temporalNormRep(rep: Array<FloatArray>): Array<FloatArray> {
            val MAX_TIME = seqLen + 2 * pad
            var repNormSize = rep.size
            var temporalNorm = rep.copyOf()
            // Each pass appends the first min(missing, current) frames. With 50 frames: 50 becomes
            // 100, then adding 28 reaches 128. Repeats are the same row arrays, not copies.
            while (repNormSize < MAX_TIME) {
                val reapeatElementsCount = minOf(MAX_TIME - repNormSize, repNormSize)
                val repIndices = 0..(reapeatElementsCount - 1)
                val repeatedRep = temporalNorm.slice(repIndices).toTypedArray()
                temporalNorm += repeatedRep
                repNormSize = temporalNorm.size
            }
            // Centres the window: 200 frames start at 36 and keep frames 36 to 163. Shorter
            // sequences start at 0.
            val StartIndexAugRep = maxOf(0, (repNormSize - MAX_TIME) / 2)
            temporalNorm = temporalNorm.slice(StartIndexAugRep..StartIndexAugRep + MAX_TIME - 1)
                .toTypedArray()
            return temporalNorm
        }
    }
}
