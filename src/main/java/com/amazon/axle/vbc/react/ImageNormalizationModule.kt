/*
 * Lets JavaScript run the pose landmark model on an image. calculateLandmarks loads the bitmap
 * from a URI, scales it to the model's input size, runs the shared landmarker, and builds a map
 * from short joint names to x/y points. The constructor initializes Landmarker.Manager with the
 * app assets before any call can use it. Failures while processing or converting landmarks are
 * logged and rethrown as a CALCULATE_LANDMARKS_FAILED rejection, while errors from loading or
 * scaling the bitmap are not caught here.
 */
package com.amazon.axle.vbc.react

import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.amazon.axle.vbc.vision.model.LandmarkType
import com.amazon.axle.vbc.vision.model.Landmarker
import com.amazon.axle.vbc.vision.model.data.Landmark
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

class ImageNormalizationModule(
    private val reactContext: ReactApplicationContext
) : ScopedReactModule(reactContext, defaultDispatcher) {

    /**
     * Delegated property, so every read goes through Landmarker.Manager.
     */
    val landmarker by Landmarker.Manager

    init {
        // Must run before any read of landmarker, which is why it happens at construction.
        Landmarker.Manager.initialize(reactContext.assets)
    }

    @ReactMethod
    fun calculateLandmarks(fileSystemUri: String, promise: Promise) = asyncPromise(promise) {
        val bitmap =
            MediaStore.Images.Media.getBitmap(reactContext.contentResolver, Uri.parse(fileSystemUri))

        // Stretches to the model's exact width and height without keeping the aspect ratio; false
        // turns off bilinear filtering.
        val scaledBitMap = Bitmap.createScaledBitmap(
            bitmap,
            landmarker.modelParams.inputWidth,
            landmarker.modelParams.inputHeight,
            false
        )

        try {
            val landmarks: Map<LandmarkType, Landmark> = landmarker.processFrame(scaledBitMap)
            // Conversion errors, such as a missing joint, also fall into the catch below.
            LandmarkResult(landmarks).toReact()
        } catch (e: Exception) {
            AxleLog.error(name, "Failed to calculate landmarks", e)
            throw PromiseRejection("CALCULATE_LANDMARKS_FAILED", "Failed to calculate landmarks")
        }
    }

    override fun getName(): String = "ImageNormalization"

    private data class LandmarkResult(val landmarks: Map<LandmarkType, Landmark>) {
        fun toReact(): WritableMap {
            return Arguments.createMap().apply {
                // Emits only the 11 joints listed in reactLandmarks; getValue throws
                // NoSuchElementException if the landmarker's result lacks one, and that fails the
                // whole call.
                for (reactLandmark in reactLandmarks) {
                    putMap(
                        reactLandmark.key,
                        Point(landmarks.getValue(reactLandmark.value)).toReact()
                    )
                }
            }
        }
    }

    private data class Point(val landmark: Landmark) {
        fun toReact(): WritableMap {
            return Arguments.createMap().apply {
                // Widens the Float coordinates to Double for putDouble.
                putDouble("x", landmark.x.toDouble())
                putDouble("y", landmark.y.toDouble())
            }
        }
    }

    companion object {
        /**
         * Keys are the names JavaScript receives, and values choose the landmark; every type added
         * here must also appear in the landmarker's output, or the call is rejected.
         */
        val reactLandmarks = mapOf(
            "l_elbow" to LandmarkType.LEFT_ELBOW,
            "r_elbow" to LandmarkType.RIGHT_ELBOW,
            "l_hip" to LandmarkType.LEFT_HIP,
            "r_hip" to LandmarkType.RIGHT_HIP,
            "l_knee" to LandmarkType.LEFT_KNEE,
            "r_knee" to LandmarkType.RIGHT_KNEE,
            "l_shoulder" to LandmarkType.LEFT_SHOULDER,
            "r_shoulder" to LandmarkType.RIGHT_SHOULDER,
            "l_wrist" to LandmarkType.LEFT_WRIST,
            "r_wrist" to LandmarkType.RIGHT_WRIST,
            "neck" to LandmarkType.NECK
        )
    }
}
