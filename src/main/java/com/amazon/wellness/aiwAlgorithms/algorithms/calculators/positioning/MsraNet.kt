/*
 * Runs a TensorFlow Lite pose model on a bitmap and turns its output heatmaps into a Person with
 * one key point per joint. estimateSinglePose writes the image into the shared direct buffer
 * imgData, runs the interpreter into the reused heatMapArray, and then hands that array to
 * convertHeatmapOutputToPersonArrayInputEfficient. That method finds each joint's peak, shifts it
 * a quarter cell, scales it back to the original image and calibrates its confidence. The
 * calibration tables come from the JSON file at calibFilePath, which is read once while the object
 * is constructed. Input and output buffers belong to the instance, so calls on one instance must
 * not overlap.
 */
package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.SystemClock
import com.amazon.wellness.aiwAlgorithms.algorithms.BodyPart
import com.amazon.wellness.aiwAlgorithms.algorithms.KeyPoint
import com.amazon.wellness.aiwAlgorithms.algorithms.utils.ImageUtils
import com.amazon.wellness.aiwAlgorithms.trackers.pose.JOINTS_LIST
import com.amazon.wellness.aiwAlgorithms.utils.AiwRuntimeError
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.tensorflow.lite.Interpreter

const val DEBUG_JPEG_QUALITY = 90
const val DEBUG_POSE_CIRCLE_RADIUS = 8f       // circle radius around skeleton point
const val DEBUG_POSE_TEXT_SIZE = 20f          // text font size
const val DEBUG_CONF_TEXT_SIZE = 20f          // text font size
const val DEBUG_CONF_LINES_Y_OFFSET_SIZE = 18          // pixels between lines
const val DEBUG_CONF_INITIAL_X_OFFSET = 15f
const val DEBUG_CONF_INITIAL_Y_OFFSET = 350f
const val DEBUG_CONF_TOO_LOW_THRESHOLD = 0.5 // joints with lower conf count as too low

/**
 * tflite may be null; in that case inference is skipped. Being AutoCloseable lets a use block
 * release the interpreter.
 */
class MsraNet(var tflite: Interpreter?, val calibFilePath: String): AutoCloseable {

    companion object {
        const val BATCH_SIZE = 1
        const val BYTES_PER_CHANNEL = 4
        const val INPUT_CHANNELS = 3
        const val EXPAND_PCT = 0.125F
        /**
         * Input is 256 by 192 pixels, so imgData holds 4 bytes × 3 channels × 49152 pixels, which
         * is 589,824 bytes for one float image.
         */
        const val MODEL_WIDTH = 256
        const val MODEL_HEIGHT = 192

        /**
         * Shared Jackson mapper with Kotlin support, used only to parse the calibration file.
         */
        val mapper = jacksonObjectMapper().apply { registerKotlinModule() }
    }

    // Model params
    private val outputW = 64 // for postProcess
    /**
     * The output grid of 64 by 48 is a quarter of the 256 by 192 input on each axis.
     */
    private val outputH = 48 // for postProcess
    /**
     * Indexes both BodyPart.values() and JOINTS_LIST, so each must have at least 26 entries.
     */
    private val numJoints = 26

    // postProcess parameters for neighbors strategy
    private val neighborsPostProcess = true
    /**
     * Sub-cell shift, in grid cells, that is applied toward the stronger neighbor of a peak.
     */
    private val neighborsPostProcessNormalizationFactor = 0.25

    /**
     * Setting the field to null makes later runs skip inference and makes a second close do
     * nothing.
     */
    override fun close() {
        this.tflite?.close()
        this.tflite = null
    }

    // Pixel values of the input image, 1D buffer
    private val intValues = IntArray(MODEL_WIDTH * MODEL_HEIGHT)

    /** A ByteBuffer to hold image data, to be fed into the model */
    protected var imgData: ByteBuffer =
        ByteBuffer.allocateDirect(BATCH_SIZE * BYTES_PER_CHANNEL * INPUT_CHANNELS *
                                  MODEL_WIDTH * MODEL_HEIGHT)
        .apply {
            // Native order makes the bytes written here match the order the interpreter reads from
            // the direct buffer.
            order(ByteOrder.nativeOrder())
        }


    /**
     * each point on the skeleton ideally should hold 'x' and 'y'
     * refer the 'person' structure as BodyPart+(x,y)+maxConf
     */
    class Person(
            var keyPoints: List<KeyPoint> = listOf(),
            var score: Float = 0.0f,
            var msInput: Float = 0.0f,
            var msOutput: Float = 0.0f,
            var msModel: Float = 0.0f,
            var msPostProc: Float = 0.0f
    )


    /**
     * Takes the argmax of each joint's 48×64 map, refines it, and scales it to pixels of an image
     * expanded by 1.25. For example, with orgWidth 480 the factor is 64/600, so grid x 32.25
     * becomes 32.25×600/64 ≈ 302.3 px.
     */
    @Throws(AiwRuntimeError::class)
    fun convertHeatmapOutputToPersonArrayInputEfficient(
            outputMap: Array<Array<Array<FloatArray>>>,
            orgWidth: Int,
            orgHeight: Int
    ): Person {
        val person = Person()
        val keyPointsArray = Array(numJoints) { KeyPoint() }
        val keyPointsList = arrayListOf<KeyPoint>()

        var totalScore = 0.0f

        val bodyParts = BodyPart.values()

        for (keypoint in 0 until numJoints) {
            //finding maximum point
            var maxVal = outputMap[0][0][0][keypoint]
            var maX = 0
            var maY = 0

            for (y in 0 until outputH) {
                for (x in 0 until outputW) {
                    outputMap[0][y][x][keypoint] = outputMap[0][y][x][keypoint]
                    if (outputMap[0][y][x][keypoint] > maxVal) {
                        maxVal = outputMap[0][y][x][keypoint]
                        maX = x
                        maY = y
                    }
                }
            }

            // perform post processing according to filtering strategy
            var pointX: Float
            var pointY: Float

            if (neighborsPostProcess) {
                val res = executeNeighborsPostProcess(maY, maX, outputMap, keypoint)
                pointX = res.first
                pointY = res.second
            } else {
                pointX = maX.toFloat()
                pointY = maY.toFloat()
            }

            // Dividing by emScaler equals multiplying by orgSize×1.25 divided by the grid size.
            val expandFactor = 1.25f
            val orgWidthExpanded  = orgWidth * expandFactor   // 1.25f
            val orgHeightExpanded = orgHeight* expandFactor

            val emScalerX = outputW.toFloat() / orgWidthExpanded
            val emScalerY = outputH.toFloat() / orgHeightExpanded

            //ADD X,Y,BODY_PART
            keyPointsArray[keypoint].bodyPart = bodyParts[keypoint]
            // maxPoint is in original-image pixels, not in fractions of the image.
            keyPointsArray[keypoint].maxPoint = PointF((pointX / emScalerX), (pointY / emScalerY))
            // maxConfidence keeps the raw heatmap peak, and the calibrated values are stored
            // separately.
            keyPointsArray[keypoint].maxConfidence = maxVal

            // calibrate confidence of keypoint
            val transformedConf = transformConfUsingJson(JOINTS_LIST[keypoint], maxVal, calibratedJointsMapping)
            keyPointsArray[keypoint].calibratedConfidence = transformedConf.calibratedConfidence
            keyPointsArray[keypoint].calibratedError      = transformedConf.calibratedError

            keyPointsList.add(keyPointsArray[keypoint])

            totalScore += maxVal
        }
        person.keyPoints = keyPointsList
        /**
         * The score is the mean of the raw peaks over all 26 joints.
         */
        person.score = totalScore / numJoints
        return person
    }

    /**
     * Moves the peak 0.25 cells toward whichever neighbor is larger on each axis, and a tie moves
     * it in the positive direction. For example, a peak at column 10 with right 0.6 and left 0.4
     * gives dx = 0.2 and x = 10.25.
     */
    private fun executeNeighborsPostProcess(
            maxRow: Int,
            maxCol: Int,
            heatmaps: Array<Array<Array<FloatArray>>>,
            keypoint: Int
    ): Pair<Float, Float> {

        var pointX = maxCol.toFloat()
        var pointY = maxRow.toFloat()
        // Refinement happens only for columns 2..62 and rows 2..46. Peaks outside that range keep
        // their integer cell.
        val postProcessEnabled = (1.0f < pointX) && (pointX < (outputW - 1))

        if ((1.0f < pointY) && (pointY < (outputH - 1)) && postProcessEnabled) {
            val dx = heatmaps[0][maxRow][maxCol+1][keypoint] - heatmaps[0][maxRow][maxCol-1][keypoint]
            val dy = heatmaps[0][maxRow+1][maxCol][keypoint] - heatmaps[0][maxRow-1][maxCol][keypoint]
            pointX = (if (dx < 0f) pointX - neighborsPostProcessNormalizationFactor else pointX + neighborsPostProcessNormalizationFactor).toFloat()
            pointY = (if (dy < 0f) pointY - neighborsPostProcessNormalizationFactor else pointY + neighborsPostProcessNormalizationFactor).toFloat()
        }

        return Pair(pointX, pointY)
    }

    // Model output heatmaps: [batch][row][column][joint]
    private val heatMapArray = Array(1) { Array(outputH) { Array(outputW) { FloatArray(numJoints) } } }


    /**
     * The time spent in each stage is stored on the returned Person. Input time uses the wall
     * clock while model and post-processing use uptime, and msOutput is always 0.
     */
    @Throws(AiwRuntimeError::class)
    fun estimateSinglePose(bitmap:  Bitmap, orgWidth: Int, orgHeight: Int): Person {

        var timeStart = System.currentTimeMillis()

        // Overwrites the instance-wide intValues and imgData with this bitmap.
        ImageUtils.convertBitmapToByteBuffer(bitmap, intValues, imgData)
        val inputTimeUsed = System.currentTimeMillis() - timeStart
        timeStart = SystemClock.uptimeMillis()

        // Running inference on the preprocessed input
        tflite?.run(imgData, heatMapArray) // skipped once the interpreter is closed

        val modelTimeUsed = SystemClock.uptimeMillis() - timeStart
        timeStart = SystemClock.uptimeMillis()

        val person = convertHeatmapOutputToPersonArrayInputEfficient(heatMapArray, orgWidth, orgHeight)

        val posPostProcTimeUsed = (SystemClock.uptimeMillis() - timeStart).toFloat()

        //putting all time data in person object
        person.run {
            msInput = inputTimeUsed.toFloat()
            msOutput = 0F
            msModel = modelTimeUsed.toFloat()
            msPostProc = posPostProcTimeUsed
        }
        return person
    }

    // ----------------- calibration json file parsing ---------------------------

    /**
     * Calibration bins of a single joint, looked up by the joint names of JOINTS_LIST
     */
    data class JointCalibrationData(
            val conf: Array<Double>,
            val calibrated_strict_err: Array<Double>,
            val calibrated_strict_conf: Array<Double>
    )

    /**
     * A value of -1 for both fields marks a joint whose calibration has no bins.
     */
    data class CalibrationMappingOutput(
        val calibratedConfidence: Float,
        val calibratedError: Float
    )

    /**
     * Picks a bin: index 0 at or below the first edge, the last index at or above the last edge,
     * otherwise the confidence divided by conf[1] and truncated. With edges 0, 0.1, …, 1.0, a
     * confidence of 0.37 maps to index 3. Both calibrated arrays must be at least as long as conf.
     */
    @Throws(AiwRuntimeError::class)
    fun transformConfUsingJson( jointName: String,
                                confidence: Float,
                                mapping: HashMap<String, JointCalibrationData>): CalibrationMappingOutput {
        val jointData = mapping[jointName] ?: throw AiwRuntimeError("Failed to find confidence calibration data for $jointName")

        val confidenceBinEdges = jointData.conf
        val numberOfBinElements = confidenceBinEdges.size
        if (numberOfBinElements==0) {
            return CalibrationMappingOutput(-1F,-1F)
        }

        var calibratedConfIdx: Int
        if (confidence.toDouble() <= jointData.conf.first()) {
            calibratedConfIdx = 0
        } else if (confidence.toDouble() >= jointData.conf.last()) {
            calibratedConfIdx = jointData.conf.size - 1
        } else {
            // conf[1] serves as the bin width, so the index matches the edges only when they start
            // at 0 and are evenly spaced.
            val binEdgeSize = confidenceBinEdges[1]
            calibratedConfIdx = (confidence.toDouble() / binEdgeSize).toInt()
        }

        val calibratedConfidence = jointData.calibrated_strict_conf[calibratedConfIdx].toFloat()
        val calibratedError = jointData.calibrated_strict_err[calibratedConfIdx].toFloat()
        return CalibrationMappingOutput(calibratedConfidence, calibratedError)
    }

    /**
     * Reads the whole file as text. On an IOException it prints the stack trace and returns null.
     */
    fun getJsonDataFromAsset(): String? {
        try {
            return FileInputStream(calibFilePath).bufferedReader().use { it.readText() }
        } catch (ioException: IOException) {
            ioException.printStackTrace()
            return null
        }
    }

    /**
     * Initialized while the object is constructed, so creating an MsraNet reads and parses the
     * calibration file.
     */
    var calibratedJointsMapping = initCalibratedJointsMapping()

    /**
     * We need to retrieve JSON third dimension elements which are defining BINS structure.
     */
    private fun retrieveJointBinElements(binElementsNode: JsonNode, propertyName: String): Array<Double> {
        val tempConf = arrayListOf<Double>()
        val calibratedStrictConfElements = binElementsNode.withArray<JsonNode>(propertyName).elements()
        while (calibratedStrictConfElements.hasNext()) {
            val confidenceParam = calibratedStrictConfElements.next().asDouble()
            tempConf.add(confidenceParam)
        }
        return tempConf.toTypedArray()
    }

    /**
     * Init the JSON table mapping for calibrations
     */
    private fun initCalibratedJointsMapping(): HashMap<String, JointCalibrationData> {
        val jsonFileString = getJsonDataFromAsset()
        val jsonData = mapper.readTree(jsonFileString)
        val jointCalibrationMapping = HashMap<String, JointCalibrationData>()
        val allJointsNode = jsonData.get("joints").fields() // entries inside the joints field
        while (allJointsNode.hasNext()) {
            val (jointName, jointBinElements) = allJointsNode.next()
            jointCalibrationMapping[jointName] = JointCalibrationData(
                    retrieveJointBinElements(jointBinElements, "conf"),
                    retrieveJointBinElements(jointBinElements, "calibrated_strict_err"),
                    retrieveJointBinElements(jointBinElements, "calibrated_strict_conf")
            )
        }
        return jointCalibrationMapping
    }

    /**
     * The interval is open on the left and closed on the right: (0.1, 0.2] contains 0.2 but not
     * 0.1.
     */
    fun valInsideInterval(intervalLeft: Float, intervalRight: Float, value: Float): Boolean {
        return intervalLeft < value && value <= intervalRight
    }



}
