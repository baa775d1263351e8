/*
 * Holds an error message with a tag, compared by value.
 */
package com.amazon.wellness.platform.generated

data class MessageBusPromiseError(
    val message: String,
    val tag: String,
)
