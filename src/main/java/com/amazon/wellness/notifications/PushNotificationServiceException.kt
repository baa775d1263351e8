package com.amazon.wellness.notifications

/**
 * Base exception class for all push notification service related exceptions.
 * This class provides a type-safe way to handle different types of errors that can occur
 * when interacting with the push notification service.
 *
 * @property message The error message
 * @property cause The original cause of the exception, if any
 */
sealed class PushNotificationServiceException(
    message: String,
    cause: Throwable?
) : Exception(message, cause) {

    /**
     * Represents errors returned by the backend.
     *
     * @property code The HTTP status code or error code from the response
     * @property message A descriptive error message
     * @property requestId The request ID for tracking
     */
    class BackendException(
        message: String,
        val code: Int,
        val requestId: String?
    ) : PushNotificationServiceException(message, null)

    /**
     * Base class for client-side errors that occur during the request process.
     */
    open class ClientException(message: String, cause: Throwable?) :
        PushNotificationServiceException(message, cause)

    /**
     * Represents authentication failures.
     */
    class AuthenticationException(
        message: String,
        cause: Throwable?
    ) : ClientException(message, cause)

    /**
     * Represents timeout errors.
     */
    class TimeoutException(
        message: String,
        cause: Throwable?
    ) : ClientException(message, cause)

    /**
     * Represents connection failures.
     */
    class ConnectionException(
        message: String,
        cause: Throwable?
    ) : ClientException(message, cause)
}
