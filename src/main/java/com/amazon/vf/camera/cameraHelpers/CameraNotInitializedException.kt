package com.amazon.vf.camera.cameraHelpers

/**
 * Error thrown when the camera is not initialized
 */
internal class CameraNotInitializedException : Error()
