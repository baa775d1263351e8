package com.amazon.wellness.slac.workout.store

/**
 * Sealed class representing exceptions that may occur during store operations.
 *
 * @param message The detailed message of the exception.
 * @param cause The cause of the exception, if available.
 */
sealed class WorkoutSessionDataStoreException(
        message: String,
        cause: Throwable? = null
) : RuntimeException(message, cause)
{
    /**
     * Exception indicating an issue reading from or writing to the data store.
     *
     * @param message The detailed message of the exception.
     * @param cause The cause of the exception, if available.
     */
    class SessionDataStoreIOException(
            message: String,
            cause: Throwable?
    ) : WorkoutSessionDataStoreException(message, cause)

    /**
     * Exception indicating the store is wholly or partially in an invalid state.
     *
     * @param message The detailed message of the exception.
     * @param cause The cause of the exception, if available.
     */
    class InvalidStoreStateException(
            message: String,
            cause: Throwable? = null
    ) : WorkoutSessionDataStoreException(message, cause)

    /**
     * Exception thrown when a request to the store is invalid.
     *
     * @param message The detailed message of the exception.
     */
    class InvalidRequestException(
            message: String
    ) : WorkoutSessionDataStoreException(message)
}
