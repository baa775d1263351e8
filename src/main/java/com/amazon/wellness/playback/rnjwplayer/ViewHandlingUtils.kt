package com.amazon.wellness.playback.rnjwplayer

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

/**
 * Adds a View to the ViewGroup in a safe manner, handling potential failures.
 * @param child The View to be added
 * @param layout Optional layout params to add the View with
 * @return true if addition was successful, false otherwise
 */
@Synchronized
fun ViewGroup.safeAddView(child: View, layout: ViewGroup.LayoutParams? = null): Boolean {
    // First, clean up any existing parent
    child.safeRemoveSelf()

    // Uses the params overload only when layout is given, otherwise the group's default params
    // apply.
    try {
        layout?.let {
            addView(child, it)
        } ?: run {
            addView(child)
        }

        return true
    } catch (e: IllegalStateException) {
        return false
    }
}

/**
 * Safely removes this View from its parent if it has one.
 */
@Synchronized
fun View.safeRemoveSelf() {
    (this.parent as? ViewGroup)?.removeView(this)
}

/**
 * Scales by the horizontal physical dpi, not the logical density; e.g. 10 dp at xdpi 320 gives 10
 * * 320 / 160 = 20 px.
 */
fun convertDpToPixel(context: Context, dp: Int): Int {
    val displayMetrics = context.resources.displayMetrics
    return (dp * displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT).toInt()
}
