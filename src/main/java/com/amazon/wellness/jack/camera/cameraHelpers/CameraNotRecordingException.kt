package com.amazon.wellness.jack.camera.cameraHelpers

/**
 * This exception is thrown when the camera is requested to stop recording but is not recording.
 */
class CameraNotRecordingException(message: String) : Exception(message)
