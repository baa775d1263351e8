/*
 * Keeps one cast button for the whole process. initialize builds it once, with a minimum size, and
 * hands it to the Cast framework's CastButtonFactory. Every later call returns that same instance.
 * getInstance reads the stored button and throws if initialize has not run yet. The remote
 * indicator drawable is tinted white each time it is set.
 */
package com.amazon.wellness.playback.rnjwplayer

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastButtonFactory

class CustomMediaRouteButton private constructor(context: Context): MediaRouteButton(context) {

    companion object {
        const val MEDIA_ROUTE_BUTTON_MIN_WIDTH = 100
        const val MEDIA_ROUTE_BUTTON_MIN_HEIGHT = 100
        @JvmStatic
        @Volatile
        private var INSTANCE: CustomMediaRouteButton? = null
        @JvmStatic
        @Synchronized
        fun initialize(context: Context): CustomMediaRouteButton {
            // Synchronized, so callers racing on the first call still create only one button. A
            // context passed on any later call is ignored, because the existing instance is kept.
            INSTANCE = INSTANCE ?: CustomMediaRouteButton(context).also {
                it.minimumWidth = MEDIA_ROUTE_BUTTON_MIN_WIDTH
                it.minimumHeight = MEDIA_ROUTE_BUTTON_MIN_HEIGHT
                CastButtonFactory.setUpMediaRouteButton(context, it)
            }
            return INSTANCE!!
        }
        @JvmStatic
        fun getInstance(): CustomMediaRouteButton {
            return INSTANCE ?: throw IllegalStateException("Cannot retrieve media route button before init")
        }
    }

    /**
     * The tint is applied after the superclass has already taken the drawable. A null drawable is
     * passed on without tinting.
     */
    override fun setRemoteIndicatorDrawable(d: Drawable?) {
        super.setRemoteIndicatorDrawable(d)
        // tint the cast indicator white
        d?.let { DrawableCompat.setTint(DrawableCompat.wrap(it), Color.WHITE) }
    }
}
