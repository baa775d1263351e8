package com.amazon.wellness.jack.camera.cameraHelpers

/**
 * This exception is thrown when the app is missing required permissions needed to operate the camera.
 */
class CameraMissingPermissionsException(message: String) : Exception(message)
