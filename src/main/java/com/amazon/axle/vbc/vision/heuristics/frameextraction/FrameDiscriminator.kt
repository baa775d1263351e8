package com.amazon.axle.vbc.vision.heuristics.frameextraction

import android.graphics.Bitmap
import com.amazon.axle.vbc.vision.heuristics.frameextraction.data.ClassifierResults
import com.amazon.axle.vbc.vision.heuristics.frameextraction.data.ExtractedFrame
import com.amazon.axle.vbc.vision.heuristics.frameextraction.data.ExtractionParams
import com.google.common.collect.BiMap

/** Receives classified frames and extracts the best frame of the target type. */
internal class FrameDiscriminator(
    val targetType: FrameType,
    private val classifierIndices: BiMap<FrameType, Int>,
    extractionParams: ExtractionParams
) {

    /**
     * Snapshot of a candidate frame; confidence is the classifier score at the target type's
     * index.
     */
    private data class FrameInfo(val frameId: Int, val type: FrameType, val bitmap: Bitmap, val confidence: Float)

    var isFinished = false
        private set

    private var isTargetTypeFound = false
    private var bestFrame: FrameInfo? = null
    /**
     * Set when the newest frame is the buffer's best; promoted to bestFrame only when a pass
     * threshold is met.
     */
    private var secondaryFrame: FrameInfo? = null // this frame will replace bestFrame if buffer window criteria pass

    private val frameBuffer = mutableListOf<ClassifierResults>()

    private val searchWindowRange: Int
    private val decisionWindowSize: Int
    private val firstPassThreshold: Int // number of frames at which first pass criteria is satisfied
    private val secondPassThreshold: Int

    private val minimumFrameConfidence: Float

    init {
        assert(extractionParams.decisionWindowSize > 0) { "Buffer size should be > 0" }
        assert(extractionParams.searchWindowRange >= extractionParams.decisionWindowSize) { "Search window range should be >= decision window" }
        assert(extractionParams.firstPassPercentile <= extractionParams.secondPassPercentile) { "First pass percentile cannot be greater than second pass percentile" }
        this.searchWindowRange = extractionParams.searchWindowRange
        this.decisionWindowSize = extractionParams.decisionWindowSize
        // Thresholds truncate toward zero, e.g. percentile 0.6 with window 5 gives 3 frames; a
        // result of 0 passes on every frame.
        this.firstPassThreshold =  (extractionParams.firstPassPercentile * decisionWindowSize).toInt()
        this.secondPassThreshold =  (extractionParams.secondPassPercentile * decisionWindowSize).toInt()

        // FRONT accepts every frame into the buffer; other types need a raw confidence of at least
        // 220.
        this.minimumFrameConfidence = if (this.targetType == FrameType.FRONT) 0.0f else 220.0f
    }


    private var decisionWindow = Pair(0, 0) // (firstFrame, lastFrame), for debugging
    private var searchWindow = Pair(-1, -1)
    private var searchWindowCounter = -1 // count number of frames in extraction window (once bufferWindow is set)

    val bestFrameInfo: ExtractedFrame?
        get() = if (bestFrame != null) {
            ExtractedFrame(bestFrame!!.frameId, bestFrame!!.type, bestFrame!!.bitmap, bestFrame!!.confidence, decisionWindow, searchWindow)
        } else {
            null
        }


    fun reset() {
        isFinished = false
        isTargetTypeFound = false
        bestFrame = null
        // secondaryFrame is cleared here, so a candidate from before the reset cannot be promoted.
        secondaryFrame = null
        searchWindowCounter = -1
        decisionWindow = Pair(0, 0)
        searchWindow = Pair(-1, -1)
        frameBuffer.clear()
    }

    fun checkFrame(frame: Bitmap, classifierResults: ClassifierResults) {
        if (isFinished) return

        // Counting starts only once the search window is opened by the first passing decision
        // window.
        if (searchWindowCounter >= 0) searchWindowCounter++
        val targetFrames = getTargetFrames(classifierResults)
        updateBestFrame(frame, targetFrames, classifierResults)

        // After the first pass the stricter second-pass threshold decides whether a newer best
        // frame replaces the current one.
        val counterThreshold = if (isTargetTypeFound) secondPassThreshold else firstPassThreshold
        if (targetFrames.size >= counterThreshold) {
            saveDecisionWindowState()
        }

        if (isTargetTypeFound) searchWindow = searchWindow.copy(second = classifierResults.frameId)
        isFinished = checkIsFinished()
    }

    private fun getTargetFrames(classifierResults: ClassifierResults): List<ClassifierResults> {
        val classifierIndex = classifierIndices.getValue(targetType)
        if (classifierResults.confidences[classifierIndex] >= minimumFrameConfidence) {
            // Sliding window: the oldest accepted frame is dropped so the buffer never exceeds
            // decisionWindowSize.
            if (frameBuffer.size >= decisionWindowSize) frameBuffer.removeAt(0)
            frameBuffer.add(classifierResults)
        }

        // update buffer in FRONT to have all the frames, so we look for the best frame across all of the frames
        return if (targetType == FrameType.FRONT) {
            // For FRONT every buffered frame counts as a target frame, regardless of its
            // bestFrameType.
            frameBuffer
        } else {
            frameBuffer.filter {
                it.bestFrameType == targetType
            }
        }
    }


    /* Tracks best frame of target type. */
    private fun updateBestFrame(frame: Bitmap, targetFrames: List<ClassifierResults>, classifierResults: ClassifierResults) {
        val classifierIndex = classifierIndices.getValue(targetType)
        // Reversed so ties on confidence resolve to the newest frame.
        targetFrames.asReversed().maxByOrNull { it.confidences[classifierIndex] }?.apply {
            val frameId = frameId
            val frameConfidence = confidences[classifierIndex]
            // Only the current frame can become the candidate, since its bitmap is the only one
            // available here.
            if (frameId == classifierResults.frameId)
                secondaryFrame =
                    FrameInfo(frameId, targetType, frame, frameConfidence)
        }
    }

    private fun checkIsFinished(): Boolean {
        // condition 1: if decision buffer full and best frame is the first frame (don't look to the right)
        if (isTargetTypeFound && bestFrame?.frameId == frameBuffer.firstOrNull()?.frameId && frameBuffer.size == decisionWindowSize)
            return true

        // condition 2: we are passed the search window
        if (searchWindowCounter == searchWindowRange) return true

        return false
    }

    private fun saveDecisionWindowState() {
        isTargetTypeFound = true // we are about to copy secondaryFrame into bestFrame
        if (secondaryFrame != null) {
            bestFrame = secondaryFrame
            secondaryFrame = null
        }
        if (frameBuffer.isNotEmpty()) {
            decisionWindow = Pair(frameBuffer.first().frameId, frameBuffer.last().frameId) // for debugging
        }

        if (searchWindow.first == -1) { // search window is not set
            // set frame window start frame
            searchWindowCounter = frameBuffer.size // account for number of frames within the window
            searchWindow = searchWindow.copy(first = decisionWindow.first)
        }
    }
}
