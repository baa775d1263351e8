package com.amazon.vf.camera.cameraHelpers

/**
 * Error thrown when the camera is unavailable
 */
class CameraIsUnavailableException(message: String) : Error(message)
