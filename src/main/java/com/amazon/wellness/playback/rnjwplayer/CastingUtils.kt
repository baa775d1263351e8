package com.amazon.wellness.playback.rnjwplayer

import android.content.Context
import com.amazon.wellness.platform.logging.AxleLog
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

private const val SUBTAG = "[CastingUtils]"

/**
 * Shares its name with the function below; a call with a Context reaches the function, a bare
 * reference reads this flag.
 */
var isGoogleApiAvailable: Boolean = false

/**
 * Checks if Google Play Services is available.
 *
 * @param context The context.
 * @return `true` if Google Play Services is available, `false` otherwise.
 */
fun isGoogleApiAvailable(context: Context): Boolean {
    // Check if Google Play Services is available
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
}

/**
 * Returns an instance of CastContext that is initialized safely
 * @param context the context used to obtain the shared instance
 * @return CastContext?
 */
fun getAndInitializeCastContextInstanceSafely(context: Context): CastContext? {
    var castContext: CastContext? = null
    try {
        // Check if Google Play Services is available
        if (isGoogleApiAvailable(context)) {
            castContext = CastContext.getSharedInstance(context)
            // Set only after getSharedInstance returns, so a throw here leaves the flag false and
            // later lookups keep returning null.
            isGoogleApiAvailable = true
        } else {
            AxleLog.info("Playback", "$SUBTAG Google API is not available. Cannot initialize casting context shared instance.")
        }
    } catch (e: Exception) {
        AxleLog.error("PlaybackCloudLogs","$SUBTAG Unable to initialize casting context shared instance with e: ${e.message}")
    }
    return castContext
}

/**
 * Returns the already initialized CastContext shared instance, or null if it is unavailable.
 */
fun getCastContextInstanceSafely(): CastContext? {
    var castContext: CastContext? = null
    try {
        // Relies on the availability recorded during initialization
        if (isGoogleApiAvailable) {
            // This no-argument overload does not create the instance, so it depends on the
            // context-taking initializer having run first.
            castContext = CastContext.getSharedInstance()
        } else {
            AxleLog.info("Playback", "$SUBTAG Google API is not available. Cannot get casting context shared instance.")
        }
    } catch (e: Exception) {
        AxleLog.error("PlaybackCloudLogs","$SUBTAG Unable to get casting context shared instance with e: ${e.message}")
    }
    return castContext
}
