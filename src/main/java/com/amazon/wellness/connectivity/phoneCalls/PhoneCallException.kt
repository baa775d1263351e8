/*
 * A sealed hierarchy of unchecked exceptions for phone call handling, so callers can match every
 * subclass with one when expression, each subclass passing an optional message and cause through
 * unchanged.
 */
package com.amazon.wellness.connectivity.phoneCalls

/**
 * Exceptions raised while handling phone calls
 */
sealed class PhoneCallException(message: String?, cause: Throwable? = null) :
    RuntimeException(message, cause) {
    class AccessoryResponseException(
        message: String?,
        cause: Throwable? = null
    ) : PhoneCallException(message, cause)

    class MissingPermissionException(
        message: String?,
        cause: Throwable? = null
    ) : PhoneCallException(message, cause)

    class EndedCallException(
        message: String?,
        cause: Throwable? = null
    ) : PhoneCallException(message, cause)
}
