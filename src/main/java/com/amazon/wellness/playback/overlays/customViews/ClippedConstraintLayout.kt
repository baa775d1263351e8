package com.amazon.wellness.playback.overlays.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * ClippedConstraintLayout is a class that extends ConstraintLayout and sets the clipToOutline property to true
 */
class ClippedConstraintLayout: ConstraintLayout {

    constructor(context: Context): super(context) {
        this.clipToOutline = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.clipToOutline = true
    }

    /**
     * Each constructor sets clipToOutline, so children are clipped to the outline (for example
     * rounded background corners) however the view is inflated.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.clipToOutline = true
    }


}
