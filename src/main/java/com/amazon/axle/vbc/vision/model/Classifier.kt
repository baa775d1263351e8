/*
 * Runs a TensorFlow Lite classification model on a frame: Model packs the bitmap as RGB bytes
 * through addPixelValue, then runInference feeds them to a new two-thread interpreter and turns
 * the byte scores into floats, one row per output batch entry with outputDims[1] scores each.
 */
package com.amazon.axle.vbc.vision.model

import com.amazon.axle.vbc.vision.model.data.ModelParams
import java.nio.ByteBuffer
import org.tensorflow.lite.Interpreter

class Classifier(modelParams: ModelParams) :
    Model<Array<FloatArray>>(modelParams) {
    private val outputChannels = modelParams.outputDims[1]

    override fun addPixelValue(byteBuffer: ByteBuffer, pixelValue: Int) {
        // Writes the red, green and blue channels, in that order.
        byteBuffer.put((pixelValue shr 16 and 0xFF).toByte())
        byteBuffer.put((pixelValue shr 8 and 0xFF).toByte())
        byteBuffer.put((pixelValue and 0xFF).toByte())
    }

    override fun runInference(byteBuffer: ByteBuffer): Array<FloatArray> {
        val ret = Array(modelParams.outputBatchSize) { ByteArray(outputChannels) }

        val options = Interpreter.Options()
        options.numThreads = 2
        Interpreter(modelParams.tfliteModel, options).use { interpreter -> interpreter.run(byteBuffer, ret) }

        // ret is raw bytes, which we need floats out of.
        val floats = Array(modelParams.outputBatchSize) { FloatArray(outputChannels) }
        for (i in ret.indices) {
            val retSample = ret[i]
            // Bytes are read as unsigned values from 0 to 255, so a raw byte of -1 becomes 255.0
            // while 100 stays 100.0.
            floats[i] = retSample.map { b: Byte -> if (b >= 0) b.toFloat() else b + 256.0F }
                    .toFloatArray()
        }
        return floats
    }
}
