package com.amazon.wellness.jack.react.persondetection

import com.amazon.wellness.jack.camera.cameraManager.CameraComponentManager
import com.amazon.wellness.jack.person.CpmNet
import com.amazon.wellness.jack.person.ImageUtils
import com.amazon.wellness.jack.person.ModelLoader
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.react.PromiseRejection
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap

private const val TAG = "JackPersonDetection"

/**
 * Runs the pose estimation model (CpmNet) on the camera component's latest still picture. The
 * model is an encrypted asset, loaded with the keys the caller gives; the picture is cropped to the
 * model's aspect ratio and scaled to its input size.
 */
class PersonDetectionModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private var cpmNet: CpmNet? = null
    /**
     * Zero until a model loads; detectPerson rejects before then, so these zeros never reach crop
     * or resize.
     */
    private var modelHeight = 0
    private var modelWidth = 0

    override fun getName() = "PersonDetection"

    @ReactMethod
    fun loadModel(modelFileName: String, password: String, salt: String, iv: String, inputHeight: Int, inputWidth: Int, promise: Promise) {
        try {
            // Decrypted before the old net is closed, so a failed load keeps the previous model
            // and input size.
            val model = ModelLoader(reactApplicationContext, password, salt, iv).decryptAndLoad(modelFileName)
            // Releases the previous net before it is replaced.
            cpmNet?.close()
            cpmNet = CpmNet(model)
            modelHeight = inputHeight
            modelWidth = inputWidth
            promise.resolve(true)
        } catch (e: Exception) {
            AxleLog.error(TAG, "Failed to load the person detection model $modelFileName", e)
            promise.reject(e)
        }
    }

    /**
     * Resolves with the person's score and key points, or with null when the camera gave no
     * picture in time.
     */
    @ReactMethod
    fun detectPerson(promise: Promise) = asyncPromise(promise) {
        // Checked before the camera, so a missing model is reported first.
        val net = cpmNet ?: throw PromiseRejection("MODEL_NOT_LOADED", "The person detection model is not loaded")
        // The manager is set once the first camera component is created.
        val camera = runCatching { CameraComponentManager.managerInstance.camera }.getOrNull()
            ?: throw PromiseRejection("NO_CAMERA", "Attempted to detect a person without a created <CameraComponent/>.")
        // A null bitmap makes let yield null, so the promise resolves with null.
        camera.getImageBitmap().await()?.let { bitmap ->
            val cropped = ImageUtils.cropBitmap(bitmap, modelHeight, modelWidth)
            toReact(net.estimateSinglePose(ImageUtils.resizeBitmap(cropped, modelHeight, modelWidth)))
        }
    }

    private fun toReact(person: CpmNet.Person): WritableMap = Arguments.createMap().apply {
        putDouble("score", person.score.toDouble())
        putArray("keyPoints", Arguments.createArray().apply {
            person.keyPoints.forEach { keyPoint ->
                pushMap(Arguments.createMap().apply {
                    putString("bodyPart", keyPoint.bodyPart.name)
                    // maxPoint holds x at index 0 and y at index 1.
                    putDouble("x", keyPoint.maxPoint[0].toDouble())
                    putDouble("y", keyPoint.maxPoint[1].toDouble())
                    putDouble("confidence", keyPoint.maxConfidence.toDouble())
                })
            }
        })
    }
}
