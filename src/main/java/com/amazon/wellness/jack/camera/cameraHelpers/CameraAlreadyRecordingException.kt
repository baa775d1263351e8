package com.amazon.wellness.jack.camera.cameraHelpers

/**
 * This exception is thrown when the camera is requested to start recording more than once.
 */
class CameraAlreadyRecordingException(message: String) : Exception(message)
