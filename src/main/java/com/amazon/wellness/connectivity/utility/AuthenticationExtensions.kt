package com.amazon.wellness.connectivity.utility

import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.platform.auth.Authentication

/**
 * The current person's id, or null when no one is signed in or the lookup fails; a failure is
 * logged and not thrown.
 */
suspend fun Authentication.getPersonIdSafely(logger: PlainLogger): String? =
    try {
        getCurrentPersonId()
    } catch (e: Exception) {
        logger.error("Unable to get the current person id", e)
        null
    }

/**
 * Wraps the logger in a scope, so a failure is logged under Authentication and getPersonIdSafely.
 */
suspend fun Authentication.getPersonIdSafely(logger: Logger): String? =
    getPersonIdSafely(ScopedLogger(logger, "Authentication", "getPersonIdSafely"))
