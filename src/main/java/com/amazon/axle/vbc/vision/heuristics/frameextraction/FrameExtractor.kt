/*
 * Routes each classified frame to the FrameDiscriminator instances that the current extraction
 * mode allows, and returns the first best frame one of them settles on. One discriminator is built
 * for each configured frame type, and the mode limits which unfinished ones receive each frame.
 * When a discriminator finishes with a frame, the discriminator for the opposite side is reset
 * unless it has already finished. The mode then advances, so later frames go to the next phase.
 */
package com.amazon.axle.vbc.vision.heuristics.frameextraction

import android.graphics.Bitmap
import com.amazon.axle.vbc.vision.heuristics.frameextraction.data.ClassifierResults
import com.amazon.axle.vbc.vision.heuristics.frameextraction.data.ExtractedFrame
import com.amazon.axle.vbc.vision.heuristics.frameextraction.data.ExtractionParams
import com.google.common.collect.BiMap

/** Receives classified frames and outputs the best frame for each target type. */
internal class FrameExtractor(
    classifierIndices: BiMap<FrameType, Int>,
    extractionParams: List<Pair<FrameType, ExtractionParams>>,
    extractionMode: ExtractionMode = ExtractionMode.FRONTAL
) {

    private val frameDiscriminators = mutableMapOf<FrameType, FrameDiscriminator>()
    private var mode = extractionMode

    /**
     * FRONTAL goes to LATERAL, LATERAL goes to DORSAL, and DORSAL goes back to LATERAL, so FRONTAL
     * is only ever the mode given at construction.
     */
    private val mapExtractionOrder = mapOf(
        ExtractionMode.FRONTAL to ExtractionMode.LATERAL,
        ExtractionMode.LATERAL to ExtractionMode.DORSAL,
        ExtractionMode.DORSAL to ExtractionMode.LATERAL
    )

    init {
        // The map is keyed by frame type, so a type listed twice keeps only its last
        // discriminator.
        extractionParams.forEach {
            val discriminator = FrameDiscriminator(it.first, classifierIndices, it.second)
            frameDiscriminators[it.first] = discriminator
        }
    }

    fun checkFrame(frame: Bitmap, classifierResults: ClassifierResults): ExtractedFrame? {
        getActiveDiscriminators().forEach { disc ->
            disc.checkFrame(frame, classifierResults)
            // Returning here ends the loop, so any remaining active discriminators do not see this
            // frame.
            if (disc.isFinished && disc.bestFrameInfo != null) {
                val opposDisc = getOppositeDiscriminator(disc)
                // reset opposite discriminator
                if (!opposDisc.isFinished) opposDisc.reset()
                mode = mapExtractionOrder[mode]!!
                return disc.bestFrameInfo
            }
        }

        return null
    }

    private fun getActiveDiscriminators(): List<FrameDiscriminator> {
        var discriminators = frameDiscriminators.values.filter { !it.isFinished }
        return when (mode) {
            ExtractionMode.FRONTAL -> discriminators.filter { it.targetType == FrameType.FRONT }
            ExtractionMode.LATERAL -> discriminators.filter { it.targetType == FrameType.LEFT || it.targetType == FrameType.RIGHT }
            ExtractionMode.DORSAL -> discriminators.filter { it.targetType == FrameType.BACK }
        }
    }

    private fun getOppositeDiscriminator(discriminator: FrameDiscriminator): FrameDiscriminator {
        return when (discriminator.targetType) {
            // getValue throws NoSuchElementException when the opposite type was never configured.
            FrameType.FRONT -> frameDiscriminators.getValue(FrameType.BACK)
            FrameType.BACK -> frameDiscriminators.getValue(FrameType.FRONT)
            FrameType.LEFT -> frameDiscriminators.getValue(FrameType.RIGHT)
            FrameType.RIGHT -> frameDiscriminators.getValue(FrameType.LEFT)
            else -> throw IllegalArgumentException("Frame discriminator has invalid target type: ${discriminator.targetType}")
        }
    }
}
