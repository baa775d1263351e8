/*
 * Supplies the Cast framework with its configuration: the receiver application ID and a media
 * notification with skip, play/pause toggle and stop-casting actions.
 */
package com.amazon.wellness.playback.rnjwplayer

import android.content.Context

import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import com.google.android.gms.cast.framework.media.CastMediaOptions
import com.google.android.gms.cast.framework.media.MediaIntentReceiver
import com.google.android.gms.cast.framework.media.NotificationOptions

class CastOptionsProvider : OptionsProvider {

    override fun getCastOptions(context: Context): CastOptions {
        // The actions that are available in the notification area
        val actions = listOf(
            MediaIntentReceiver.ACTION_SKIP_NEXT,
            MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK,
            MediaIntentReceiver.ACTION_STOP_CASTING
        )

        // These indices point into actions, so 1 and 2 select toggle playback and stop casting for
        // the compact notification view; reordering actions means updating these indices.
        val compatActionIndices = intArrayOf(
            1 /* ACTION_TOGGLE_PLAYBACK */,
            2 /* ACTION_STOP_CASTING */
        )

        val notificationOptions = NotificationOptions.Builder()
            .setActions(actions, compatActionIndices)
            .build()
        val mediaOptions = CastMediaOptions.Builder()
            .setNotificationOptions(notificationOptions)
            .build()
        // The media options carry the notification settings built above.
        return CastOptions.Builder()
            .setReceiverApplicationId(DEFAULT_APPLICATION_ID)
            .setCastMediaOptions(mediaOptions)
            .build()
    }

    override fun getAdditionalSessionProviders(appContext: Context): List<SessionProvider>? {
        // Returning null registers no session providers beyond the default Cast one.
        return null
    }
}
