/*
 * Defines an Exception subclass that carries just a message.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

class StreamExistsException(message: String?) : Exception(message)
