/*
 * Defines the errors thrown by media control, one for missing permissions and one for use before
 * registration, under a common runtime exception.
 */
package com.amazon.wellness.connectivity.mediaControl

sealed class MediaControlException(message: String, cause: Throwable? = null) :
    RuntimeException(message, cause) {
    class MissingPermissionException(message: String, cause: Throwable? = null) :
        MediaControlException(message, cause)

    class HasntRegisterException(message: String, cause: Throwable? = null) :
        MediaControlException(message, cause)
}
