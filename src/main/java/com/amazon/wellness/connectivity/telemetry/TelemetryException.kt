package com.amazon.wellness.connectivity.telemetry

/**
 * Exception class for anything related to uploading telemetry data
 * to Telemetry service.
 */
sealed class TelemetryException (
    message: String?,
    cause: Throwable?
) : RuntimeException(message, cause) {

    /**
     * Type of ClientExceptions that are for issues outside the service's control
     */
    open class ClientException(message: String?, cause: Throwable?) : TelemetryException(message, cause)

    /**
     * A service exception is wrapping a failure while calling the ingestion service
     */
    class ServiceException(
        val httpStatusCode: Int,
        val requestId: String?,
        message: String?
    ) : TelemetryException(message, null)

    /**
     * A client exception to indicate the request could not be made perhaps due to missing or
     * illegal fields
     */
    class MalformedRequestException(val fields: List<String>, message: String?) : ClientException(message, null)

    /**
     * A client exception to indicate the request timed out
     */
    class TimeoutException(message: String?, cause: Throwable?) : ClientException(message, cause)

    /**
     * A client exception to indicate authentication failure
     */
    class AuthenticationException(message: String?, cause: Throwable?) : ClientException(message, cause)

    /**
     * A client exception to indicate network or another connection error
     */
    class ConnectionException(message: String?, cause: Throwable?) : TelemetryException.ClientException(message, cause)

    /**
     * A client exception to indicate the checksum returned from the telemetry service is not valid for the uploaded data.
     */
    class ChecksumMismatchException(message: String?, cause: Throwable? = null) :
        ClientException(message, cause)
}
