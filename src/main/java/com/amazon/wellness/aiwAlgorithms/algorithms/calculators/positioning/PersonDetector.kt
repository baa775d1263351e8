/*
 * Decides frame by frame whether a person is positioned in view, using pose keypoints. Each frame
 * gets a score. The score is zero unless the shoulder and hip centres fall inside a border window
 * and lie closer than a share of the image height. Otherwise it is the median calibrated
 * confidence of all keypoints. runFramePositioning appends that score to a growing history and
 * compares the median of the last five scores with a threshold, which smooths over brief dropouts.
 * Score, decision and timing histories accumulate until getStoredPositionResults is called with
 * cleanup.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning

import android.graphics.PointF
import android.os.SystemClock

import com.amazon.wellness.aiwAlgorithms.algorithms.BodyPart
import com.amazon.wellness.aiwAlgorithms.algorithms.KeyPoint
import com.amazon.wellness.aiwAlgorithms.algorithms.keyPointsMap
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger

import kotlin.math.pow
import kotlin.math.sqrt

private const val LOG_TAG = "PersonDetector"

class PersonDetector() {

    private val log: IAlgoLogger = AlgoLogger.logger
    /**
     * Only used to log transitions; it starts false, so the first true decision is logged.
     */
    private var lastPositioningStatus = false
    private val topHeadIdx: Int = keyPointsMap.get(BodyPart.HEAD_TOP)!!.toInt()
    private val leftAnkleIdx: Int = keyPointsMap.get(BodyPart.LEFT_SHOULDER_JOINT)!!.toInt()
    private val rightAnkleIdx: Int = keyPointsMap.get(BodyPart.RIGHT_SHOULDER_JOINT)!!.toInt()
    private var minNumJoints: Int = 14
    private var minJointConfidence: Double = 0.4
    private var inFrameThershold: Double = 0.30
    private var personInFovScoreResults = ArrayList<Float>()
    private var positioningTimesResults = ArrayList<Long>()
    private var isPersonInFrameResults = ArrayList<Boolean>()
    /**
     * Window size for smoothing; when fewer scores are stored, all of them are used.
     */
    private var numOfFramesForMedian: Int = 5

    /**
     * A smoothed median at or above this counts as in frame.
     */
    private var positioningThreshold: Double = 0.61

    // Torso check parameters
    private var expandPct: Float = 0.125F   // fov expansion percentage
    private var torsoRatioTh: Float = 0.40F   // torso size threshold ratio
    private var leftShoulderIdx: Int = 9
    private var rightShoulderIdx: Int = 21
    private var leftHipIdx: Int = 7
    private var rightHipIdx: Int = 19
    private var jointsConfTh: Double = 0.3

    // Returns the expanded field of view as [left, right, top, bottom]
    private fun getFovBorders(imgWidth: Int, imgHeight: Int): Array<Int> {
        // With 192 by 256 and 0.125, the factor 1.25 gives fovWidth 240 and fovHeight 320, offsets
        // 24 and 32, so the result is [24, 216, 32, 288].
        val fovHeight = (imgHeight * (1.0F + 2 * expandPct)).toInt()
        val fovWidth = (imgWidth * (1.0F + 2 * expandPct)).toInt()
        val y_offset = (fovHeight - imgHeight)/2
        val x_offset = (fovWidth-imgWidth)/2
        return arrayOf(x_offset, fovWidth - x_offset, y_offset, fovHeight - y_offset)
    }

    private fun checkJointInFov(p: KeyPoint, fovBorders: Array<Int>): Boolean {
        // x must be strictly below the right border while y may equal the bottom border; the joint
        // also needs a calibrated confidence of at least jointsConfTh.
        return !(p.maxPoint.x.toInt() < fovBorders[0] ||
                p.maxPoint.x.toInt() >= fovBorders[1] ||
                p.maxPoint.y.toInt() < fovBorders[2] ||
                p.maxPoint.y.toInt() > fovBorders[3]) &&
                (p.calibratedConfidence >= jointsConfTh)
    }

    private fun getJointsCntr(keyPoints: List<KeyPoint>, ptIdx1: Int, ptIdx2: Int, fovBorders: Array<Int>)
    : PointF? {

        val p1 = keyPoints[ptIdx1]
        val p2 = keyPoints[ptIdx2]

        val p1InFov = checkJointInFov(p1, fovBorders)
        val p2InFov = checkJointInFov(p2, fovBorders)

        // Both joints valid gives their midpoint, one valid gives that joint alone, and neither
        // gives null, which fails the torso check.
        return when {
            p1InFov && p2InFov -> PointF((p1.maxPoint!!.x + p2.maxPoint!!.x)/2, (p1.maxPoint!!.y + p2.maxPoint!!.y)/2)
            p1InFov -> p1.maxPoint
            p2InFov -> p2.maxPoint
            else -> null
        }
    }

    private fun validateTorsoSize(keyPoints: List<KeyPoint>, imgWidth: Int, imgHeight: Int): Boolean {
        val fovBorders = getFovBorders(imgWidth, imgHeight)
        val cntrShoulder = getJointsCntr(keyPoints, leftShoulderIdx, rightShoulderIdx, fovBorders)
        val cntrHip = getJointsCntr(keyPoints, leftHipIdx, rightHipIdx, fovBorders)

        return if (cntrShoulder == null || cntrHip == null) {
            false
        } else {
            val torsoSize = sqrt(
                (cntrShoulder.x - cntrHip.x).pow(2) +
                    (cntrShoulder.y - cntrHip.y).pow(2)
            )
            // Passes only when the shoulder-to-hip distance is under torsoRatioTh of the height,
            // for example under 102.4 pixels for a height of 256.
            torsoSize < imgHeight * torsoRatioTh
        }
    }

    private fun calcPersonInFovScore(keyPoints: List<KeyPoint>, imgWidth: Int, imgHeight: Int): Float {
        return if (!validateTorsoSize(keyPoints, imgWidth, imgHeight)) {
            0.0F
        } else {
            // The median runs over every keypoint, not just the torso joints.
            calcMedian(keyPoints.map { k -> k.calibratedConfidence })
        }
    }

    /**
     * Even sizes average the two middle values: [0.2, 0.9, 0.5, 0.7] sorts to [0.2, 0.5, 0.7,
     * 0.9], giving 0.6. An empty list would index -1 and throw, so callers must pass at least one
     * value.
     */
    private fun calcMedian(l: List<Float>): Float {
        val sortedL = l.sorted()
        val middle = l.size / 2
        return if (l.size % 2 == 1) {
            sortedL[middle]
        } else {
            (sortedL[middle - 1] + sortedL[middle]) / 2
        }
    }

    fun runFramePositioning(predictedPoints: List<KeyPoint>, imgWidth: Int, imgHeight: Int): Boolean {
        val startTime = SystemClock.uptimeMillis()

        // Appending first guarantees that the window below is never empty.
        personInFovScoreResults.add(calcPersonInFovScore(predictedPoints, imgWidth, imgHeight))
        // On the first frame the median is just that frame's score.
        val isPersonInFrameRec = calcMedian(personInFovScoreResults.takeLast(numOfFramesForMedian)) >= positioningThreshold
        isPersonInFrameResults.add(isPersonInFrameRec)
        if(lastPositioningStatus != isPersonInFrameRec){
            lastPositioningStatus = isPersonInFrameRec
            log.debug(LOG_TAG, "Changed isPersonInFrame to $isPersonInFrameRec")
        }
        val absoluteTime = SystemClock.uptimeMillis() - startTime
        // The timing covers scoring and smoothing only.
        positioningTimesResults.add(absoluteTime)

        return isPersonInFrameRec
    }

    fun getStoredPositionResults(cleanup: Boolean): PositioningDebugResults {
        // Wraps the live lists rather than copies and leaves out the timing history; without
        // cleanup, later frames keep appending to the returned lists.
        val debugResults = PositioningDebugResults(personInFovScoreResults, isPersonInFrameResults)
        if (cleanup) {
            // Fresh lists detach the returned object from later frames and also restart the
            // smoothing window.
            personInFovScoreResults = ArrayList()
            positioningTimesResults = ArrayList()
            isPersonInFrameResults = ArrayList()
        }
        return debugResults
    }
}
