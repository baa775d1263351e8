/*
 * Groups ingestion failures under one sealed base, so a `when` over them can be exhaustive.
 * Client-side failures share ClientIngestionException. Service failures carry a numeric code and a
 * nullable request id, but no cause.
 */
package com.amazon.wellness.connectivity.fitnessData

sealed class IngestionException(message: String?, cause: Throwable?) :
    Exception(message, cause) {
    /**
     * Left open so the four client-side types below can extend it, and one catch of it handles
     * authentication, timeout, connection and missing-endpoint failures together.
     */
    open class ClientIngestionException(message: String?, cause: Throwable?) :
        IngestionException(message, cause)

    /**
     * REST API / Service Exceptions
     */
    class ServiceIngestionException(message: String?, val code: Int, val requestId: String?) :
        IngestionException(message, null)

    /**
     * Client-side unexpected Exceptions
     */
    class AuthenticationException(message: String?, cause: Throwable?) : ClientIngestionException(
        message,
        cause
    )

    class TimeoutException(message: String?, cause: Throwable?) : ClientIngestionException(
        message,
        cause
    )

    class ConnectionException(message: String?, cause: Throwable?) : ClientIngestionException(
        message,
        cause
    )

    class MissingIngestionEndpointException(message: String?, cause: Throwable?) :
        ClientIngestionException(message, cause)
}
