package com.amazon.wellness.jack.camera.cameraManager

import com.amazon.wellness.jack.camera.Camera
import com.amazon.wellness.jack.camera.RecordingCamera
import com.facebook.react.uimanager.ThemedReactContext

/**
 * Component manager whose views are backed by RecordingCamera.
 */
class RecordingCameraComponentManager : CameraComponentManager() {
    /**
     * Return name of the component which use in <Camera/> component in the React Native.
     *
     */
    override fun getName() = "RecordingCamera"

    /**
     * Return instance of the camera that is in react context.
     *
     * @param reactContext context of the camera.
     */
    override fun createCameraInstance(reactContext: ThemedReactContext): Camera
        = RecordingCamera(reactContext)
}
