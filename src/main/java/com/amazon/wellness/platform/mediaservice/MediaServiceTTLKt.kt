/*
 * Converts media service TTLs to and from strings: the two keywords give the update and never
 * kinds, and any string that parses as a Long gives a time TTL in milliseconds.
 */
@file:JvmName("MediaServiceTTLKt")

package com.amazon.wellness.platform.mediaservice

import com.amazon.wellness.platform.logging.AxleLog

const val UPDATE_TTL_STRING = "UPDATE"

const val NEVER_TTL_STRING = "NEVER"

fun getMediaServiceTTLFromString(ttlString: String): MediaServiceTTL {
    if (ttlString == UPDATE_TTL_STRING) {
        return MediaServiceUpdateTTL()
    }
    if (ttlString == NEVER_TTL_STRING) {
        return MediaServiceNeverTTL()
    }
    // A string such as "60000" becomes a 60000 ms time TTL; matching is exact and case-sensitive,
    // so "update" falls through to the error.
    if (ttlString.toLongOrNull() != null) {
        return MediaServiceTimeTTL(ttlString.toLongOrNull()!!)
    }
    val errorMessage = "Invalid media service TTL string $ttlString"
    AxleLog.error(TAG, errorMessage)
    throw MediaServiceException.InvalidTTL(errorMessage)
}

fun getMediaServiceTTLAsString(ttl: MediaServiceTTL): String {
    return when(ttl) {
        is MediaServiceUpdateTTL -> UPDATE_TTL_STRING
        is MediaServiceNeverTTL -> NEVER_TTL_STRING
        is MediaServiceTimeTTL -> ttl.millis.toString()
    }
}

private const val TAG = "MediaServiceTTL"
