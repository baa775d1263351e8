/*
 * Defines a plain Exception subclass that carries only a message.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

class VideoClientExistsException(message: String?) : Exception(message)
