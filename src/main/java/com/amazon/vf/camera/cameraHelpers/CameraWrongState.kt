package com.amazon.vf.camera.cameraHelpers

/**
 * An exception indicating that the camera has reached an illegal state.
 * @param message String relevant message
 */
internal class CameraWrongState(message: String) : Error(message)
