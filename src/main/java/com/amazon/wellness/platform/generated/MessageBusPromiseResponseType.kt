/*
 * Outcome of a promise response, which is either Error or Success.
 */
package com.amazon.wellness.platform.generated

enum class MessageBusPromiseResponseType {
    Error,
    Success,
}
