package com.amazon.wellness.jack.camera.cameraHelpers

/**
 * This exception is thrown when the camera is requested to start recording without an output path.
 */
class CameraMissingOutputPathException(message: String) : Exception(message)
