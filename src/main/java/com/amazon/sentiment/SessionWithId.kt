/*
 * Pairs a nullable session identifier with a nullable session.
 */
package com.amazon.sentiment

import com.amazon.sentiment.common.Session

data class SessionWithId(
    val sessionId: String?,
    val session: Session?,
)
