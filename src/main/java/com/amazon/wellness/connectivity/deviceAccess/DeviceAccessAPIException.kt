/*
 * Defines the error hierarchy for device endpoint lookups. Client exceptions cover local failures
 * and carry an optional cause. Service exceptions carry a numeric code and a request id, and never
 * a cause. Callers can catch the sealed base, either branch, or one specific subclass.
 */
package com.amazon.wellness.connectivity.deviceAccess

/**
 * Extends RuntimeException, so callers are not forced to catch it; message and cause pass straight
 * through.
 */
sealed class DeviceAccessAPIException(message: String, cause: Throwable?) :
    RuntimeException(message, cause) {

    /**
     * Open so the specific client errors below can extend it.
     */
    open class ClientException(message: String, cause: Throwable?) :
        DeviceAccessAPIException(message, cause)

    /**
     * Always passes a null cause; subclasses override code and requestId with their own
     * constructor values.
     */
    open class ServiceException(message: String, open val code: Int, open val requestId: String) :
        DeviceAccessAPIException(message, null)

    // ServiceExceptions
    class BadRequestException(message: String, override val code: Int, override val requestId: String) :
        ServiceException(message, code, requestId)

    class UnauthorizedException(message: String, override val code: Int, override val requestId: String) :
        ServiceException(message, code, requestId)

    class ForbiddenException(message: String, override val code: Int, override val requestId: String) :
        ServiceException(message, code, requestId)

    class ThrottledException(message: String, override val code: Int, override val requestId: String) :
        ServiceException(message, code, requestId)

    class InternalErrorException(message: String, override val code: Int, override val requestId: String) :
        ServiceException(message, code, requestId)

    class NotFoundException(message: String, override val code: Int, override val requestId: String) :
        ServiceException(message, code, requestId)

    class UnavailableException(message: String, override val code: Int, override val requestId: String) :
        ServiceException(message, code, requestId)

    class InvalidResponseException(message: String, override val code: Int, override val requestId: String) :
        ServiceException(message, code, requestId)

    class UnhandledException(message: String, override val code: Int, override val requestId: String) :
        ServiceException(message, code, requestId)

    // Client Errors
    class BadUrlException(url: String, cause: Throwable?) : ClientException(url, cause)
    /**
     * Unlike the others here, these four require a non-null cause.
     */
    class AuthenticationTokenException(message: String, cause: Throwable) : ClientException(message, cause)
    class NoNetworkException(message: String, cause: Throwable) : ClientException(message, cause)
    class SslErrorException(message: String, cause: Throwable) : ClientException(message, cause)
    class TimeoutException(message: String, cause: Throwable) : ClientException(message, cause)
    class UnhandledClientException(message: String, cause: Throwable?=null) :
        ClientException(message, cause)

    /**
     * Cause defaults to null, so it can be thrown with just a message.
     */
    class NoEndpointInformation(message: String, cause: Throwable?=null) :
        ClientException(message, cause)
}
