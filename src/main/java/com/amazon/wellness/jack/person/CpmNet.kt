/*
 * Runs a pose estimation model through TensorFlow Lite and turns its heatmap output into one
 * person's keypoints. estimateSinglePose packs a bitmap into a float buffer, gets the interpreter
 * (creating it on first use), runs it, then takes the highest-scoring cell of each heatmap channel
 * as a normalized position and a confidence. The interpreter is the only state, and close discards
 * it. The next estimate then builds a new interpreter from the same model buffer, so that buffer
 * must stay valid for the object's whole lifetime. The bitmap must already be the model's input
 * size, as cropBitmap then resizeBitmap prepare it.
 */
package com.amazon.wellness.jack.person

import android.graphics.Bitmap
import com.amazon.wellness.platform.logging.AxleLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.tensorflow.lite.Interpreter

/**
 * Class responsible to run the Pose Estimation model (Convolutional Pose Machines)
 */
class CpmNet(private val modelBuffer: ByteBuffer,
             private val device: Device = Device.CPU
) : AutoCloseable {

    companion object {
        const val BATCH_SIZE = 1
        const val INFERENCE_NUM_THREADS = 2
        const val INPUT_CHANNELS = 3
        const val BYTES_PER_CHANNEL = 4
    }

    /**
     * Null until the first estimate, and null again after close.
     */
    private var interpreter: Interpreter? = null
    private fun getInterpreter(): Interpreter {
        val currentInterpreter = interpreter

        if (currentInterpreter == null) {
            val interpreterOptions = Interpreter.Options().apply {
                setNumThreads(INFERENCE_NUM_THREADS)
            }
            // Only NNAPI changes the options; GPU and CPU both run on the two CPU threads set
            // above.
            when (device) {
                Device.NNAPI -> interpreterOptions.setUseNNAPI(true)
                else -> Unit
            }
            interpreter = Interpreter(modelBuffer, interpreterOptions)
        }

        return interpreter!!
    }

    override fun close() {
        interpreter?.close()
        interpreter = null
    }

    /**
     * The size is 4 bytes per float times 3 values per pixel, so 192×192 gives 442,368 bytes.
     * Pixels are written row by row with no scaling, so values stay in 0..255.
     */
    private fun initInputArray(bitmap: Bitmap):ByteBuffer{
        var inputMapArray =
            ByteBuffer.allocateDirect(BATCH_SIZE * BYTES_PER_CHANNEL * bitmap.height * bitmap.width * INPUT_CHANNELS)
        inputMapArray.order(ByteOrder.nativeOrder())
        inputMapArray.rewind()
        for (y in 0 until bitmap.height) {
            for (x in 0 until bitmap.width) {
                val px: Int = bitmap.getPixel(x, y)

                // Get channel values from the pixel value.
                val r = px and 0xFF
                val g = px shr 8 and 0xFF
                val b = px shr 16 and 0xFF
                // Writes the low byte, then bits 8–15, then bits 16–23 of the packed pixel, in
                // that order.
                inputMapArray.putFloat(r.toFloat())
                inputMapArray.putFloat(g.toFloat())
                inputMapArray.putFloat(b.toFloat())
            }
        }
        return inputMapArray
    }

    private fun initOutputMap(interpreter: Interpreter): HashMap<Int, Any> {
        val outputMap = HashMap<Int, Any>()

        // Expects a 4-D output tensor of batch × height × width × keypoints. The nested arrays
        // match that shape so the interpreter can copy its result into them.
        val outputShape = interpreter.getOutputTensor(0).shape()
        outputMap[0] =
            Array(outputShape[0]) { Array(outputShape[1]) { Array(outputShape[2]) { FloatArray(outputShape[3]) } } }
        return outputMap
    }

    /**
     * Class representing body part.
     */
    enum class BodyPart {
        TOP,
        NECK,
        R_SHOULDER,
        R_ELBOW,
        R_WRIST,
        L_SHOULDER,
        L_ELBOW,
        L_WRIST,
        R_HIP,
        R_KNEE,
        R_ANKLE,
        L_HIP,
        L_KNEE,
        L_ANKLE
    }

    /**
     * Class representing key point.
     */
    class KeyPoint internal constructor() {
        var bodyPart: BodyPart = BodyPart.TOP
        /**
         * Holds x then y, both normalized to the heatmap grid by estimateSinglePose.
         */
        var maxPoint: MutableList<Float> = mutableListOf(0f, 0f)
        var maxConfidence: Float = 0f
    }

    /**
     * Class representing person with key points.
     */
    class Person internal constructor() {
        var keyPoints: List<KeyPoint> = listOf()
        var score = 0f
    }

    fun estimateSinglePose(bitmap: Bitmap) : Person{
        val inputArray = initInputArray(bitmap)
        // A single input sits at index 0, matching the single output keyed 0 in outputMap.
        val inputArrays = arrayOf(inputArray)
        val outputMap = initOutputMap(getInterpreter())

        val startTime = System.currentTimeMillis()
        getInterpreter().runForMultipleInputsOutputs(inputArrays, outputMap)
        val endTime = System.currentTimeMillis()

        AxleLog.debug("JackPersonDetection", String.format("Interpreter took ${endTime - startTime} ms"))

        val heatmaps: Array<Array<Array<FloatArray>>> = outputMap[0] as Array<Array<Array<FloatArray>>>
        // Despite its name this is the first batch entry, indexed [row][col][keypoint], not a
        // shape array.
        val heatmapsShape = heatmaps[0]

        val height = heatmapsShape.size
        val width = heatmapsShape[0].size
        val numKeyPoints = heatmapsShape[0][0].size

        var indexMap = Array(numKeyPoints){Pair(0,0)}

        // find max confidence for each key point
        for (keyPointLoop in 0 until numKeyPoints){
            // Starts from cell (0,0) and moves only on a strictly greater value, so ties keep the
            // first cell in row-major order.
            var maxVal = heatmaps[0][0][0][keyPointLoop]
            var maxRow = 0
            var maxCol = 0
            for (row in 0 until height){
                for (col in 0 until width){
                    if (heatmaps[0][row][col][keyPointLoop] > maxVal) {
                        maxVal = heatmapsShape[row][col][keyPointLoop]
                        maxRow = row
                        maxCol = col
                    }
                }
            }
            // save index for each key point. to normalized location and confidence when writing out
            indexMap[keyPointLoop] = Pair(maxRow, maxCol)
        }
        val coorList = FloatArray(numKeyPoints)
        val yList = FloatArray(numKeyPoints)
        val confList = FloatArray(numKeyPoints)

        for (i in indexMap.indices){
            val index = indexMap[i]
            val row = indexMap[i].first
            val col = indexMap[i].second
            // Uses col+1 and row+1 over the grid size. On a 48-wide map a peak at col 23 gives x
            // 0.5, and the last column gives exactly 1.
            coorList[i] = (index.second+1) / width.toFloat()
            yList[i] = (index.first+1) / height.toFloat()
            confList[i] = heatmaps[0][row][col][i]
        }
        val person = Person()

        val keyPoints = Array(numKeyPoints) { KeyPoint() }

        var totalScore = 0.0f
        // Loops over the 14 BodyPart values, so the output needs at least 14 channels. Channel i
        // is labelled with the body part at index i.
        for (i in BodyPart.values().indices) {
            keyPoints[i].bodyPart = BodyPart.values()[i]
            keyPoints[i].maxPoint[0] = coorList[i]
            keyPoints[i].maxPoint[1] = yList[i]
            keyPoints[i].maxConfidence = confList[i]

            totalScore += keyPoints[i].maxConfidence
        }

        person.keyPoints = keyPoints.toList()
        // The score is the sum of the per-keypoint peak confidences divided by numKeyPoints.
        person.score = totalScore / numKeyPoints

        return person
    }
}
