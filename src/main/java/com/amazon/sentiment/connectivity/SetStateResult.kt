/*
 * A set-state request ends enqueued, delivered, or in error with a message.
 */
package com.amazon.sentiment.connectivity

sealed class SetStateResult {
    class Enqueued : SetStateResult()
    class Delivered : SetStateResult()
    class Error(message: String) : SetStateResult()
}
