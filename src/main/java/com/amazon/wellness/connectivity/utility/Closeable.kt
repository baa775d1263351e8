package com.amazon.wellness.connectivity.utility

/**
 * Something that is closed once, with the reason it was closed for.
 */
interface Closeable {
    /**
     * The reason is an Exception so it can be kept as the cause of CloseableState.Close.
     */
    suspend fun close(reason: Exception)
}
