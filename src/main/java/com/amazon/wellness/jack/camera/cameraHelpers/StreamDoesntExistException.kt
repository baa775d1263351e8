/*
 * Defines an Exception subclass whose only state is its message.
 */
package com.amazon.wellness.jack.camera.cameraHelpers

class StreamDoesntExistException(message: String?) : Exception(message)
