package com.amazon.wellness.connectivity.utility

/**
 * Whether a [Closeable] is still open, or closed and why.
 */
sealed class CloseableState {
    /**
     * A single shared object, so an open state can be tested with ==.
     */
    object Open : CloseableState()

    data class Close(val cause: Exception) : CloseableState()
}
