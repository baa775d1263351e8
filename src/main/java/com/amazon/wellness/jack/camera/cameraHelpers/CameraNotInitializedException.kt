/*
 * Exception subclass that carries only a message and adds no fields.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

class CameraNotInitializedException(message: String) : Exception(message)
