/*
 * A frame layout that, when its verticalAlign attribute is LEFT or RIGHT, shifts itself sideways
 * after every measure by half the gap between its measured width and height. The translation at
 * construction time is saved, so each measure recomputes the shift from that base instead of
 * adding to the previous one. NONE, or any attribute value it does not recognise, leaves the
 * translation untouched.
 */
package com.amazon.sentiment.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.amazon.sentiment.library.R

/**
 * This FrameLayout translates its contents in X axis by half the difference between its
 * width and height, to make it look like a vertically oriented layout.
 */
internal class LiveModeVerticalLayout : FrameLayout {
    // Renamed getter so it doesn't clash with View.getContext()
    @get:JvmName("getContextKotlin")
    private val context: Context
    private var verticalAlign: VerticalAlign
    /**
     * This is the base for every shift, so repeated measures do not pile up offsets.
     */
    private var originalTranslationX: Float

    private enum class VerticalAlign(
        val attrInt: Int) {
        NONE(-1),
        LEFT(0),
        RIGHT(1);

        companion object {
            fun fromInteger(attrInt: Int): VerticalAlign {
                // An attribute value that matches no entry falls back to NONE instead of failing.
                return values().firstOrNull { it.attrInt == attrInt } ?: NONE
            }
        }
    }

    /**
     * Created from code, no alignment is set, so onMeasure never changes translationX.
     */
    constructor(context: Context) : super(context) {
        this.context = context
        verticalAlign = VerticalAlign.NONE
        originalTranslationX = translationX
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        this.context = context

        originalTranslationX = translationX

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LiveModeVerticalLayout)

        verticalAlign = VerticalAlign.fromInteger(typedArray.getInt(R
            .styleable.LiveModeVerticalLayout_verticalAlign, VerticalAlign.NONE.attrInt))

        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        when {
            verticalAlign == VerticalAlign.LEFT -> {
                // The division is on integers before the result becomes a float: width 300 and
                // height 100 give a 100 px shift, and width 301 also gives 100. When the height
                // exceeds the width, the difference is negative and the shift reverses direction.
                translationX = originalTranslationX - (measuredWidth - measuredHeight) / 2
            }
            verticalAlign == VerticalAlign.RIGHT -> {
                translationX = originalTranslationX + (measuredWidth - measuredHeight) / 2
            }
        }
    }
}
