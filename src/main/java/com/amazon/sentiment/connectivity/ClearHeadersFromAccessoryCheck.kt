package com.amazon.sentiment.connectivity

/**
 * Check used while clearing headers from the accessory; it always reports success
 */
internal class ClearHeadersFromAccessoryCheck {

    /**
     * Arguments are ignored; the result is true for any buffer, offset or count, including an
     * empty one.
     */
    suspend operator fun invoke(result: ByteArray, offset: Int, headerCount: Int): Boolean {
        return true
    }
}
