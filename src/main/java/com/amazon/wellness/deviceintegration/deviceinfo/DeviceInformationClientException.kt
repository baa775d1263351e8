package com.amazon.wellness.deviceintegration.deviceinfo

/**
 * Custom Exception Classes thrown from the Device Information Client Implementations
 * These exceptions can help identify any failures resulting in DeviceInformationClient Usage
 * @property message String description of the exception
 * @property cause Any upstream/downstream exceptions that caused this exception
 */
sealed class DeviceInformationClientException(
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause) {

    /**
     * String description of the exception
     */
    fun description(): String {
        // The when is exhaustive over the sealed subclasses, so adding a subclass makes this fail
        // to compile until it gets a description.
        return when (this) {
            is ServiceError ->
                "Device Info Service invocation failure. Cause $message StatusCode: $statusCode"
            is AccessTokenRetrievalError ->
                "Unable to retrieve access token. Cause: ${this.cause?.message}"
            is JsonSerializationException ->
                "JSON Serialization/Deserialization Error. Details: ${this.cause?.message}"
        }
    }

    /**
     * Describes an error that occurred during the Device Info Service invocation
     * @param message description of the error
     * @param cause Upstream exception that caused this error if any
     */
    class ServiceError(
        message: String?,
        /** Status code of the failed request
         */
        val statusCode: Int? = null,
        cause: Throwable? = null
    ) : DeviceInformationClientException(message, cause)

    /**
     * Error during the retrieval of the access token
     * @param cause Upstream exception that caused this error
     */
    class AccessTokenRetrievalError(cause: Throwable?) : DeviceInformationClientException(cause = cause)

    /**
     * Describes an error during serialization and deserialization
     * @param message String description of the exception
     * @param cause Upstream exception that caused this error
     */
    class JsonSerializationException(message: String?, cause: Throwable?) :
        DeviceInformationClientException(message, cause)
}
