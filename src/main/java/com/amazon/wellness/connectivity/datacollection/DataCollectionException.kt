/*
 * Sealed hierarchy of runtime failures raised during data collection. Service errors carry an HTTP
 * status and a request ID. Client-side failures all extend the open ClientException branch, so a
 * single catch can handle them together.
 */
package com.amazon.wellness.connectivity.datacollection

sealed class DataCollectionException(message: String, cause: Throwable?) : RuntimeException(message, cause) {

    open class ClientException(message: String, cause: Throwable?) : DataCollectionException(message, cause)

    class ServiceException(val httpStatusCode: Int, val requestId: String, message: String) : DataCollectionException(message, null)

    /**
     * Because this extends ClientException, handlers for client failures also catch it; it carries
     * a list of field names.
     */
    class MalformedRequestException(val fields: List<String>, message: String) : ClientException(message, null)

    class TimeoutException(message: String, cause: Throwable?) : ClientException(message, cause)

    class AuthenticationException(message: String, cause: Throwable?) : ClientException(message, cause)

    /**
     * Unlike its siblings, this one requires a non-null cause.
     */
    class ConnectionException(message: String, cause: Throwable) : ClientException(message, cause)

    class ChecksumMismatchException(message: String, cause: Throwable? = null) : ClientException(message, cause)
}
