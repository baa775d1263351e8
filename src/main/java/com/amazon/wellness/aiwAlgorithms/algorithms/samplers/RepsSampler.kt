/*
 * Builds one synthetic keypoint per BodyPart, each at (0.5, 0.5) with confidence 0.9. Once load
 * has created a RepCountNet for the fixed exercise type and init-state file, run feeds that same
 * list through it.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.samplers

import android.graphics.PointF

import com.amazon.wellness.aiwAlgorithms.algorithms.BodyPart
import com.amazon.wellness.aiwAlgorithms.algorithms.KeyPoint
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount.RepCountNet
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError

import org.tensorflow.lite.Interpreter

class RepsSampler(val repCountInitStatePath: String) : AlgoSampler {
    /**
     * Fixed exercise type given to RepCountNet, whatever exercise the rest of the app uses.
     */
    private val exerciseType = "side_lunge"
    private val keyPointsSample: List<KeyPoint>
    private lateinit var repCountNet: RepCountNet

    init {
        // Follows BodyPart declaration order with one entry per enum value, so a new body part
        // adds a keypoint without changes here.
        keyPointsSample = BodyPart.values().map { bodyPart ->
            KeyPoint().apply {
                this.bodyPart = bodyPart
                maxConfidence = 0.9f
                calibratedConfidence = 0.9f
                maxPoint = PointF(0.5F, 0.5F)
            }
        }
    }

    override fun load(interpreter: Interpreter) {
        repCountNet = RepCountNet(interpreter, exerciseType, repCountInitStatePath)
    }

    @Throws(AiwRuntimeError::class)
    override fun run() {
        // Calling this before load throws, because repCountNet is lateinit.
        repCountNet.executeAlgorithm(keyPointsSample)
    }
}
