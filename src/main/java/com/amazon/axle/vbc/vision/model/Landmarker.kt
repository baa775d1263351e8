/*
 * Finds body landmarks in a frame with a TensorFlow Lite model that returns one byte heatmap per
 * landmark channel. Model packs the bitmap as BGR bytes through addPixelValue, and runInference
 * takes the highest cell of each heatmap and maps its channel to a LandmarkType through the
 * inverse of the indices BiMap. The Manager companion holds one shared instance: initialize starts
 * loading it in the background, and reading a property delegated to Landmarker waits for that
 * load.
 */
package com.amazon.axle.vbc.vision.model

import android.content.res.AssetManager
import com.amazon.axle.vbc.twirl.PoseDetectionHandler
import com.amazon.axle.vbc.vision.model.data.Landmark
import com.amazon.axle.vbc.vision.model.data.ModelParams
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.GlobalScope
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.async
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import com.amazon.wellness.platform.logging.AxleLog
import com.google.common.collect.BiMap
import java.nio.ByteBuffer
import java.util.EnumMap
import kotlin.reflect.KProperty
import kotlinx.coroutines.Deferred
import org.tensorflow.lite.Interpreter

class Landmarker(modelParams: ModelParams, private val indices: BiMap<LandmarkType, Int>) :
    Model<Map<LandmarkType, Landmark>>(modelParams) {

    override fun addPixelValue(byteBuffer: ByteBuffer, pixelValue: Int) {
        // Writes the blue, green and red channels, in that order.
        byteBuffer.put((pixelValue and 0xFF).toByte())
        byteBuffer.put((pixelValue shr 8 and 0xFF).toByte())
        byteBuffer.put((pixelValue shr 16 and 0xFF).toByte())
    }

    override fun runInference(byteBuffer: ByteBuffer): Map<LandmarkType, Landmark> {
        // The output is read as batch by outputDims[1] by outputDims[2] by channel, with one
        // channel per landmark.
        val kCount = modelParams.outputDims[3]
        val kWidth = modelParams.outputDims[1]
        val kHeight = modelParams.outputDims[2]

        val ret = EnumMap<LandmarkType, Landmark>(LandmarkType::class.java)
        val bestPoints = Array(modelParams.outputBatchSize) {
            Array(modelParams.outputDims[1]) {
                Array(modelParams.outputDims[2]) {
                    ByteArray(
                            modelParams.outputDims[3]
                    )
                }
            }
        }

        val options = Interpreter.Options()
        options.numThreads = 2
        // A new interpreter is built for every frame, fills bestPoints, and is closed by use once
        // the run returns.
        Interpreter(modelParams.tfliteModel, options).use { interpreter -> interpreter.run(byteBuffer, bestPoints) }

        // Now we just need to find the max point for each keypoint since we have all the info already
        // #warning Let's hope the model doesn't change output sizes/locations...
        val index = indices.inverse()
        // Each channel k must have a LandmarkType in the inverse map, or getValue below throws
        // NoSuchElementException; only batch entry 0 is scanned.
        for (k in 0 until kCount) {
            var best = 0
            var maxX = 0
            var maxY = 0
            for (y in 0 until kWidth) {
                for (x in 0 until kHeight) {
                    // We have to promote the bytes to ints before checking for rollover
                    var v = bestPoints[0][x][y][k].toInt()
                    if (v < 0) v += 256
                    // The strict comparison keeps the first cell that reaches the maximum, and a
                    // channel of all zeros yields position 0, 0 with score 0.
                    if (v > best) {
                        best = v
                        maxX = y
                        maxY = x
                    }
                }
            }

            // Position is given as a fraction of the grid and the raw peak as the score: a peak
            // found at loop index y = 10 with kWidth 40 gives a first value of 0.25.
            ret[index.getValue(k)] = Landmark(
                    maxX.toFloat() / kWidth,
                    maxY.toFloat() / kHeight,
                    best.toFloat()
            )
        }
        return ret
    }

    companion object Manager {
        @Volatile private var landmarkerFuture: Deferred<Landmarker>? = null

        /**
         * Synchronized so that concurrent calls start only one load; every later call just logs
         * and returns.
         */
        @Synchronized
        fun initialize(assetManager: AssetManager) {
            if (landmarkerFuture == null) {
                AxleLog.info("VbcLandmarker", "Creating landmarker...")
                landmarkerFuture = GlobalScope.async {
                        Landmarker(
                            VisionModelLoader.loadModelParams(
                                assetManager, "cpm/cpm_modelConfig.json.enc", PoseDetectionHandler.encryptionKeys),
                            VisionModelLoader.loadLandmarkerIndices(
                                assetManager, "cpm/cpm_typeConfig.json.enc", PoseDetectionHandler.encryptionKeys))
                }
            } else {
                AxleLog.debug("VbcLandmarker", "Landmarker already initialized, ignoring...")
            }
        }

        /**
         * Delegate getter, so a property declared by Landmarker gets the shared instance; it
         * blocks the calling thread until loading finishes, await rethrows any failure raised
         * while loading, and a missing future means initialize was never called.
         */
        operator fun getValue(thisRef: Any?, property: KProperty<*>?): Landmarker {
            return runBlocking { landmarkerFuture?.await() }
                ?: run {
                    val errorMessage = "Got un-initialized landmarker"
                    AxleLog.error("VbcLandmarker", errorMessage)
                    throw IllegalStateException("get() before initialize()")
                }
        }
    }
}
