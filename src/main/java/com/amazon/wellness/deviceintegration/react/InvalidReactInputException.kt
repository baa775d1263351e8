package com.amazon.wellness.deviceintegration.react

/**
 * Thrown when the contents of a React input map cannot be interpreted.
 */
sealed class InvalidReactInputException(message: String? = null, cause: Throwable? = null) :
    RuntimeException(message, cause) {

    /**
     * Raised by getStringOrThrow when a required key is absent or holds null, naming the key in
     * the message.
     */
    class MissingField(fieldName: String) :
        InvalidReactInputException("Invalid React input map, required field \"$fieldName\" is missing.")
}
