package com.amazon.wellness.platform.mediaservice

/**
 * A sealed family of media service errors, so a when over them can list all four kinds
 * exhaustively.
 */
sealed class MediaServiceException(
    message: String
) : Exception(message) {
    class CacheOverflowed(message: String) : MediaServiceException(message)
    class NetworkError(message: String) : MediaServiceException(message)
    class InvalidTTL(message: String) : MediaServiceException(message)
    class InvalidDB(message: String) : MediaServiceException(message)
}
