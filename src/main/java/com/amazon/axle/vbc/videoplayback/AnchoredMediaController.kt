package com.amazon.axle.vbc.videoplayback

import android.content.Context
import android.view.ViewGroup
import android.widget.MediaController

/**
 * Custom MediaController constructed with no parent. We do this intentionally
 * and manually show/hide the controller inside the given anchor view.
 */
internal class AnchoredMediaController(context: Context,
                                       private val anchor: ViewGroup) : MediaController(context) {
    override fun show() {
        // Auto-hides after 3000 ms.
        show( /* timeout= */3000)
    }

    override fun show(timeout: Int) {
        // Moves into the anchor only when it is elsewhere, because adding a view that still has
        // another parent throws.
        if (parent != anchor) {
            (parent as? ViewGroup)?.removeView(this)
            anchor.addView(this)
        }
        super.show(timeout)
    }

    override fun hide() {
        // Detaches from the anchor so a hidden controller leaves the layout.
        if (parent == anchor) {
            (parent as? ViewGroup)?.removeView(this)
        }
        super.hide()
    }
}
