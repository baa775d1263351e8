@file:JvmName("SessionDataManagerKt")

package com.amazon.sentiment

/**
 * @return whether the session has no segments.
 */
internal fun SessionWithId.isEmptySession() =
    this.session!!.segmentCount == 0

/**
 * @return the duration of the session in milliseconds.
 */
internal fun SessionWithId.durationMillis() =
    this.session!!.durationMillis
