package com.amazon.wellness.jack.camera.cameraManager

import com.amazon.wellness.jack.camera.Camera
import com.amazon.wellness.jack.camera.StreamingCamera
import com.facebook.react.uimanager.ThemedReactContext

/**
 * Component manager whose views are backed by StreamingCamera, the only type CameraManager's
 * streaming methods accept.
 */
class StreamingCameraComponentManager : CameraComponentManager() {
    /**
     * Return name of the component which use in <Camera/> component in the React Native.
     *
     */
    override fun getName() = "StreamingCamera"

    /**
     * Return instance of the camera that is in react context.
     *
     * @param reactContext context of the camera.
     */
    override fun createCameraInstance(reactContext: ThemedReactContext): Camera
            = StreamingCamera(reactContext)
}
