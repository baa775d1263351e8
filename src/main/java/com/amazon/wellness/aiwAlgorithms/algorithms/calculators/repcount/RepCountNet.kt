/*
 * Counts exercise repetitions from per-frame body keypoints with a recurrent TFLite model. Each
 * executeAlgorithm call records the frame id in a short history. It then normalizes the pose
 * against running medians of centre and torso scale, and feeds the pose, the confidences, the
 * exercise index and the carried hidden state to the interpreter. A hysteresis threshold on the
 * returned end signal decides when a repetition is counted. The hidden state in statesInitWeights
 * is replaced after every prediction, so one instance must receive one exercise's frames in time
 * order.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.repcount

import com.amazon.wellness.aiwAlgorithms.algorithms.BodyPart
import com.amazon.wellness.aiwAlgorithms.algorithms.KeyPoint
import com.amazon.wellness.aiwAlgorithms.algorithms.calculators.autopause.AutoPausePredictionResult
import com.amazon.wellness.aiwAlgorithms.algorithms.utils.TFLiteUtils
import com.amazon.wellness.aiwAlgorithms.algorithms.utils.TimestampedId
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.amazon.wellness.aiwAlgorithms.logger.IAlgoLogger
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError
import org.tensorflow.lite.Interpreter
import kotlin.math.pow
import kotlin.math.sqrt

// Algorithm to identify repetitions
class RepCountNet(var tflite: Interpreter?, val exeType: String, private val initStateFilePath: String? = null) :
    AutoCloseable {
    /**
     * Nulls the reference after closing so a second close does nothing; any later prediction hits
     * tflite!! and surfaces from executeAlgorithm as AiwRuntimeError.
     */
    override fun close() {
        tflite?.close()
        tflite = null
    }

    /**
     * Counted repetitions; only updateEndCounter raises it, and only when the end signal falls
     * back with average confidence above 0.5.
     */
    var endCounter: Int = 0
    /**
     * Raised each time the end signal rises above the high threshold, whether or not a repetition
     * is later counted.
     */
    var startCounter: Int = 0
    var endRepetitionEventFlag: Boolean = false
    /**
     * Hysteresis state: true from the frame the signal exceeds the high threshold until it drops
     * to the low threshold or below.
     */
    var predSignalTresholdCrossingFlag: Boolean = false
    var lastStartFrameTsId = TimestampedId("", -1)
    /**
     * Updated in postProcessOutput with the id at the head of tsIdHistoryArray when a new
     * middle-signal peak above the high threshold appears.
     */
    var lastMidFrameTsId = TimestampedId("", -1)
    var lastEndFrameTsId = TimestampedId("", -1)
    var currentMidFrameTsId = TimestampedId("", -1)

    /**
     * Sliding window of recent frame ids maintained by executeAlgorithm; element 0 is the oldest
     * kept id.
     */
    var tsIdHistoryArray: MutableList<TimestampedId> = mutableListOf()

    var midFrameShift: Int = 10
    /**
     * Highest middle probability seen since the last counted repetition; reset to 0 on
     * REP_END_FRAME.
     */
    var midSignalMax = 0f


    /**
     * Entering needs a value above 0.4 and leaving needs 0.2 or less, so values wavering between
     * them cannot produce extra counts; the high value also gates middle-frame tracking.
     */
    var repCountSignalThHigh = 0.4f
    var repCountSignalThLow = 0.2f

    // Ids of the frames that ended a counted repetition
    var repResults: MutableList<String> = mutableListOf()

    // Repetition count after each processed frame
    var repetitionsResults: MutableList<Int> = mutableListOf()
    /**
     * Each list stays sorted ascending so medians can be read from it, and gains one entry per
     * frame whose average confidence exceeds CONF_THR_POSTPROCESS; nothing here removes entries.
     */
    var framesCentersX: MutableList<Float> = mutableListOf()
    var framesCentersY: MutableList<Float> = mutableListOf()
    var framesScales: MutableList<Float> = mutableListOf()

    /**
     * Joint j sits at 2*j (x) and 2*j+1 (y) in the flattened arrays.
     */
    val rightHipIndex = BodyPart.RIGHT_HIP.ordinal
    val leftHipIndex = BodyPart.LEFT_HIP.ordinal
    val rightShoulderIndex = BodyPart.RIGHT_SHOULDER_JOINT.ordinal
    val leftShoulderIndex = BodyPart.LEFT_SHOULDER_JOINT.ordinal
    /**
     * Column read from every output row and sent to the model; an exeType missing from
     * exeTypeEmbV1 makes the !! throw during construction.
     */
    var exeIdx = RepCountUtils.exeTypeEmbV1[exeType]!!.toInt()

    companion object {
        const val NUM_JOINTS = 26
        const val CONF_THR_POSTPROCESS = 0.5
        const val CONF_THR_PREPROCESS = 0.5
        // Length of each output row; exeIdx must be below it.
        const val OUTPUT_SIZE = 15
        const val INPUT_SIZE = 2 * NUM_JOINTS
        // Output rows are read as end (0), middle (1) and start (2) in postProcessOutput.
        const val NUM_OUTPUTS = 3
        const val HIDDEN_LAYER_SIZE = 200
        const val NUM_LAYERS = 2
    }

    /**
     * Single-element integer input carrying the exercise index, used both by the init-state model
     * and by every predict call.
     */
    var samplePoseName = intArrayOf(exeIdx)
    /**
     * Hidden state shaped [2][2][1][200]; zeros unless loadInitState fills it, and overwritten
     * after each predict.
     */
    var statesInitWeights = Array(NUM_LAYERS) { Array(NUM_LAYERS) { Array(1) { FloatArray(HIDDEN_LAYER_SIZE) } } }
    var allResults = Array(OUTPUT_SIZE) { ArrayList<Float>(1) }

    private val log: IAlgoLogger = AlgoLogger.logger

    init {
        loadInitState()
    }

    /**
     * Without a path the hidden state starts at zeros. Otherwise a separate model maps the
     * exercise index to starting weights, and use closes that model even if run throws.
     */
    private fun loadInitState() {
        if (initStateFilePath != null) {
            log.info("AiwExerciseOrchestrator", "Try to infer reps init state weights")
            val modelTflite = TFLiteUtils.initTflite(false, initStateFilePath)
            modelTflite.use { modelTflite ->
                modelTflite.run(samplePoseName, statesInitWeights)
            }
        }
    }

    /**
     * Torso length: distance between the hip midpoint and the shoulder midpoint, unaffected by
     * centring. Example: hips at (0, 0.3), shoulders at (0, -0.1) give 0.4. If both midpoints
     * coincide the result is 0, and dividing by it in normPose yields infinite or NaN values.
     */
    fun calcPoseScale(ppointsCurFrameCentered: FloatArray): Float {

        var xMiddleBackMid: Double
        var yMiddleBackMid: Double

        xMiddleBackMid =
            (ppointsCurFrameCentered[2 * rightHipIndex] + ppointsCurFrameCentered[2 * leftHipIndex]) * 0.5
        yMiddleBackMid =
            (ppointsCurFrameCentered[2 * rightHipIndex + 1] + ppointsCurFrameCentered[2 * leftHipIndex + 1]) * 0.5

        var xMiddleShouldersMid: Double
        var yMiddleShouldersMid: Double

        xMiddleShouldersMid =
            (ppointsCurFrameCentered[2 * rightShoulderIndex] + ppointsCurFrameCentered[2 * leftShoulderIndex]) * 0.5
        yMiddleShouldersMid =
            (ppointsCurFrameCentered[2 * rightShoulderIndex + 1] + ppointsCurFrameCentered[2 * leftShoulderIndex + 1]) * 0.5

        val scale = sqrt(
            (xMiddleShouldersMid - xMiddleBackMid).pow(2) + (yMiddleShouldersMid - yMiddleBackMid).pow(2)
        ).toFloat()

        return scale
    }


    /**
     * Expects NUM_JOINTS keypoints in BodyPart order. The mean divides by NUM_JOINTS, not
     * frame.size, and more than 26 points would overrun framePoints. Each frame's centre and scale
     * are inserted into the sorted history lists.
     */
    fun calcPoseStats(frame: List<KeyPoint>) {

        val framePoints = FloatArray(2 * NUM_JOINTS)
        for (idx in 0..(2 * NUM_JOINTS) - 1) {
            framePoints[idx] = 0.0f
        }
        var xMean: Float = 0.0f
        var yMean: Float = 0.0f

        for (point in frame) {
            xMean += point.maxPoint.x
            yMean += point.maxPoint.y
        }
        xMean /= NUM_JOINTS.toFloat()
        yMean /= NUM_JOINTS.toFloat()

        // Insert before the first larger element, or append if none exists; for example 2 goes
        // into [1, 3] at index 1, and equal values land after existing ones.
        var xInsIdx = framesCentersX.indexOfFirst { it > xMean }
        xInsIdx = if (xInsIdx != -1) framesCentersX.indexOfFirst { it > xMean } else framesCentersX.size
        framesCentersX.add(xInsIdx, xMean)

        var yInsIdx = framesCentersY.indexOfFirst { it > yMean }
        yInsIdx = if (yInsIdx != -1) framesCentersY.indexOfFirst { it > yMean } else framesCentersY.size
        framesCentersY.add(yInsIdx, yMean)

        for (joint in 0..frame.size - 1) {
            framePoints[2 * joint] = frame[joint].maxPoint.x - xMean
            framePoints[2 * joint + 1] = frame[joint].maxPoint.y - yMean
        }
        val scale = calcPoseScale(framePoints)

        var scaleInsIdx = framesScales.indexOfFirst { it > scale }

        scaleInsIdx = if (scaleInsIdx != -1) framesScales.indexOfFirst { it > scale } else framesScales.size
        framesScales.add(scaleInsIdx, scale)


    }

    /**
     * Subtracts a centre and divides by a scale. Example: x 0.6, centre 0.5, scale 0.4 give 0.25.
     */
    fun normPose(frame: List<KeyPoint>): FloatArray {
        val framePoints = FloatArray(2 * NUM_JOINTS)
        for (idx in 0..(2 * NUM_JOINTS) - 1) {
            framePoints[idx] = 0.0f
        }

        var xMean: Float = 0.0f
        var yMean: Float = 0.0f
        var scale: Float = 0.0f
        // Until some frame has passed the confidence gate in calcPoseStats, the frame's own mean
        // and torso length are used; afterwards the history medians are used.
        if (framesCentersX.size == 0) {
            xMean = frame.map { it.maxPoint.x }.average().toFloat()
            yMean = frame.map { it.maxPoint.y }.average().toFloat()
        } else {
            xMean = RepCountUtils.calculateMedian(framesCentersX, true)
            yMean = RepCountUtils.calculateMedian(framesCentersY, true)
            scale = RepCountUtils.calculateMedian(framesScales, true)
        }
        for (joint in 0..frame.size - 1) {
            framePoints[2 * joint] = frame[joint].maxPoint.x - xMean
            framePoints[2 * joint + 1] = frame[joint].maxPoint.y - yMean
        }
        if (framesCentersX.size == 0) {
            scale = calcPoseScale(framePoints)
        }
        for (joint in 0..frame.size - 1) {
            framePoints[2 * joint] = framePoints[2 * joint] / scale
            framePoints[2 * joint + 1] = framePoints[2 * joint + 1] / scale
        }
        return framePoints
    }

    /**
     * Example with thresholds 0.4 and 0.2 and signals 0.1, 0.5, 0.3, 0.15: NONE, NONE (flag set),
     * NONE, then REP_END_FRAME if confidence exceeds 0.5. Otherwise the result is
     * REP_END_FRAME_SUPPRESSED and the flag still clears. A null threshold makes the !! throw.
     */
    fun updateEndCounter(
        repResult: FloatArray,
        tsId: TimestampedId,
        predSignalTresholdHigh: Float? = 1.0f,
        predSignalTresholdLow: Float? = 1.0f,
        curFrameAvgConf: Float
    ): RepFlagType {

        // Cleared on every call, so it is true only after the call that counted a repetition.
        endRepetitionEventFlag = false
        val signalToUpdate = repResult[exeIdx]
        if (!predSignalTresholdCrossingFlag) {
            if (signalToUpdate > predSignalTresholdHigh!!) {
                startCounter += 1
                predSignalTresholdCrossingFlag = true
            }
        } else {
            if (signalToUpdate <= predSignalTresholdLow!!) {
                predSignalTresholdCrossingFlag = false
                if (curFrameAvgConf > 0.5) {
                    endCounter += 1
                    endRepetitionEventFlag = true
                    repResults.add(tsId.id)
                    return RepFlagType.REP_END_FRAME
                } else {
                    return RepFlagType.REP_END_FRAME_SUPPRESSED
                }
            }
        }
        return RepFlagType.NONE
    }


    /**
     * Copies 52 values from each argument, so both must be at least that long. The input order
     * pose, confidence, exercise index, hidden state must match the model's inputs. Output 1
     * becomes the next call's hidden state, linking consecutive frames.
     */
    fun predict(frame: FloatArray, conf: FloatArray): Array<FloatArray> {
        val inoutSignal = Array(1) { FloatArray(2 * NUM_JOINTS) }
        val inoutSignal2 = Array(1) { FloatArray(2 * NUM_JOINTS) }
        for (idx in 0..(2 * NUM_JOINTS) - 1) {
            inoutSignal[0][idx] = frame[idx]
            inoutSignal2[0][idx] = conf[idx]
        }
        val inputs =
            listOf<Any>(inoutSignal, inoutSignal2, samplePoseName, statesInitWeights)
        val outputs = hashMapOf<Int, Any>(0 to Array(NUM_OUTPUTS) { FloatArray(OUTPUT_SIZE) })
        outputs[1] = Array(NUM_LAYERS) { Array(NUM_LAYERS) { Array(1) { FloatArray(HIDDEN_LAYER_SIZE) } } }
        tflite!!.runForMultipleInputsOutputs(inputs.toTypedArray(), outputs)
        val allRes = outputs[0] as Array<FloatArray>
        statesInitWeights =
            outputs[1] as Array<Array<Array<FloatArray>>>
        return allRes
    }

    /**
     * At average confidence above 0.5 the frame also updates the pose statistics. Above 0.2 the
     * pose is normalized and each joint's confidence is written for both its x and y slot. At 0.2
     * or less both arrays stay zero, yet predict still runs and advances the hidden state.
     */
    fun preProcessInput(
        curFrame: List<KeyPoint>,
    ): Pair<FloatArray, FloatArray> {

        val avgConf = curFrame.map { it.calibratedConfidence }.average().toFloat()

        var curFrameConfNorm = FloatArray(2 * NUM_JOINTS)
        for (idx in 0..(2 * NUM_JOINTS) - 1) {
            curFrameConfNorm[idx] = 0.0f
        }
        var curFramePoseNorm = FloatArray(2 * NUM_JOINTS)
        for (idx in 0..(2 * NUM_JOINTS) - 1) {
            curFramePoseNorm[idx] = 0.0f
        }

        if (avgConf > CONF_THR_POSTPROCESS) {
            calcPoseStats(curFrame)
        }

        if(avgConf > 0.2f) {

            curFramePoseNorm = normPose(curFrame)
            for (jind in 0..curFrame.size - 1) {
                curFrameConfNorm[2 * jind] = curFrame[jind].calibratedConfidence
                curFrameConfNorm[2 * jind + 1] = curFrame[jind].calibratedConfidence
            }
        }
        return Pair(curFramePoseNorm, curFrameConfNorm)
    }

    /**
     * Row 0 drives the counter; rows 1 and 2 are only reported, except that the middle probability
     * also drives middle-frame tracking.
     */
    fun postProcessOutput(
        predSignal: Array<FloatArray>,
        tsId: TimestampedId,
        curFrame: List<KeyPoint>
    ): Triple<RepFlagType, Map<String, Float>, TimestampedId> {

        val avgConf = curFrame.map { it.calibratedConfidence }.average().toFloat()


        val repProbs = predSignal[0][exeIdx]
        val midProbs = predSignal[1][exeIdx]
        val startProbs = predSignal[2][exeIdx]
        val repProbsInfo = HashMap<String, Float>()
        repProbsInfo["start"] = startProbs
        repProbsInfo["middle"] = midProbs
        repProbsInfo["end"] = repProbs
        var repetitionFlag = updateEndCounter(predSignal[0], tsId, predSignalTresholdHigh = repCountSignalThHigh,predSignalTresholdLow = repCountSignalThLow , curFrameAvgConf = avgConf)

        repetitionsResults.add(endCounter)

        // Relies on executeAlgorithm having added this frame's id first; with an empty history
        // get(0) throws.
        currentMidFrameTsId = tsIdHistoryArray.get(0)
        val newMax = midProbs > midSignalMax
        if (midProbs > repCountSignalThHigh && newMax) {
            lastMidFrameTsId = currentMidFrameTsId
        }
        midSignalMax = maxOf(midSignalMax, midProbs)

        // The returned end frame is the one known before this frame is taken into account
        val previousEndFrameTsId = lastEndFrameTsId
        // Resetting the peak lets the next repetition's middle frame be recorded even if its peak
        // is lower.
        if (repetitionFlag == RepFlagType.REP_END_FRAME) {
            midSignalMax = 0f
            lastEndFrameTsId = tsId
        }

        return Triple(repetitionFlag, repProbsInfo, previousEndFrameTsId)
    }
    
    @Deprecated ("Use method with TimestampedId parameter")
    @Throws(AiwRuntimeError::class)
    fun executeAlgorithm(curFrame: List<KeyPoint>, index: Int?=null): RepCountPredictionResult {
        val stringIndex = index?.toString() ?: ""
        return executeAlgorithm(curFrame, stringIndex)
    }
        
    @Deprecated ("Use method with TimestampedId parameter")
    @Throws(AiwRuntimeError::class)
    fun executeAlgorithm(curFrame: List<KeyPoint>, index: String): RepCountPredictionResult {
        return executeAlgorithm(curFrame, TimestampedId(index, -1))
    }
    /**
     * Order matters: history update, preprocessing, prediction, postprocessing, each timed in
     * wall-clock milliseconds. Any exception, including from closed interpreters or short inputs,
     * is rethrown as AiwRuntimeError carrying only the message. autoPauseResult is accepted but
     * this method does not read it.
     */
    @Throws(AiwRuntimeError::class)
    fun executeAlgorithm(curFrame: List<KeyPoint>, tsId: TimestampedId, autoPauseResult: AutoPausePredictionResult? = null): RepCountPredictionResult {
        try {
            tsIdHistoryArray.add(tsId)
            // Once ten ids are held the oldest is dropped, so at most nine remain and element 0
            // trails the current frame by eight.
            if (tsIdHistoryArray.size >= midFrameShift) {
                tsIdHistoryArray.removeAt(0)
            }

            var before =  System.currentTimeMillis()
            val (curFramePoseNorm, curFrameConfNorm) = preProcessInput(curFrame)
            var after = System.currentTimeMillis()
            var preprocessTimeMillis = after - before

            before = System.currentTimeMillis()
            val allRes = predict(curFramePoseNorm, curFrameConfNorm)
            after = System.currentTimeMillis()

            var predictiontimeMillis = after - before

            before = System.currentTimeMillis()
            val (repetitionFlag, repProbsInfo, lastEndFrameTsId) = postProcessOutput(allRes, tsId, curFrame)
            after = System.currentTimeMillis()

            var postprocessTimeMillis = after - before

            if (repetitionFlag == RepFlagType.REP_END_FRAME) {
                log.debug("AiwAlgoPerformance", "[RepCount] Repetition on '${exeType}' count '${endCounter}'")
            }
            // Reports the id of the end frame known before this frame, even when this frame itself
            // ended a repetition.
            return RepCountPredictionResult(this.endCounter, repetitionFlag.value, repProbsInfo, lastMidFrameTsId, lastEndFrameTsId, preprocessTimeMillis, predictiontimeMillis, postprocessTimeMillis)
        } catch (error: Exception){
            throw AiwRuntimeError(error.localizedMessage)
        }
    }

}
