/*
 * Resolves a color resource, passing the context's theme on API 23 and later, where that overload
 * exists.
 */
package com.amazon.sentiment.widget

import android.content.Context
import androidx.annotation.ColorRes

internal fun Context.getColorFromTheme(@ColorRes color: Int): Int {
    return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        resources.getColor(color, theme)
    } else {
        resources.getColor(color)
    }
}
