/*
 * Values for the nullable reason field of a capture record.
 */
package com.amazon.sentiment.persistence

enum class CaptureReason {
    Unknown,
    Scheduled,
    User,
    App,
    Other
}
