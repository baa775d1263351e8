/*
 * Records a nullable session identifier with a millisecond timestamp.
 */
package com.amazon.sentiment

data class SimpleSessionData(
    val sessionId: String?,
    val timeMillis: Long,
)
