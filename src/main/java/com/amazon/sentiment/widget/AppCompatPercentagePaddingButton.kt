/*
 * A button whose padding on each side can be set, through XML attributes, as a fraction of the
 * button's own measured size. The attribute constructor reads the four fractions once. After each
 * normal measure, onMeasure replaces a side's padding with the measured width or height times its
 * fraction. A side whose fraction is negative or was not given keeps its existing padding.
 */
package com.amazon.sentiment.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.amazon.sentiment.library.R

class AppCompatPercentagePaddingButton : AppCompatButton {
    // Renamed getter so it doesn't clash with View.getContext()
    @get:JvmName("getContextKotlin")
    private val context: Context

    private val paddingLeftPercentage: Float
    private val paddingRightPercentage: Float
    private val paddingTopPercentage: Float
    private val paddingBottomPercentage: Float

    /**
     * Built from code, every fraction is 0, which is not negative, so onMeasure sets all four
     * paddings to zero instead of keeping the default padding.
     */
    constructor(context: Context) : super(context) {
        this.context = context
        paddingLeftPercentage = 0f
        paddingRightPercentage = 0f
        paddingTopPercentage = 0f
        paddingBottomPercentage = 0f
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        this.context = context

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppCompatPercentagePaddingButton)

        // -1 marks an absent attribute; onMeasure treats any negative value as "keep the current
        // padding for this side".
        paddingLeftPercentage = typedArray.getFloat(R.styleable
            .AppCompatPercentagePaddingButton_leftPaddingPercentage, -1f)
        paddingRightPercentage = typedArray.getFloat(R.styleable
            .AppCompatPercentagePaddingButton_rightPaddingPercentage, -1f)
        paddingTopPercentage = typedArray.getFloat(R.styleable
            .AppCompatPercentagePaddingButton_topPaddingPercentage, -1f)
        paddingBottomPercentage = typedArray.getFloat(R.styleable
            .AppCompatPercentagePaddingButton_bottomPaddingPercentage, -1f)

        // The typed array is recycled only after the last value is read from it.
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Horizontal sides scale with measured width and vertical sides with measured height; for
        // example, width 200 and fraction 0.1 give 20 px of left padding, truncated by toInt.
        val paddingLeft = if (paddingLeftPercentage >= 0f) {
            (measuredWidth * paddingLeftPercentage).toInt()
        } else {
            super.getPaddingLeft()
        }
        val paddingRight = if (paddingRightPercentage >= 0f) {
            (measuredWidth * paddingRightPercentage).toInt()
        } else {
            super.getPaddingRight()
        }
        val paddingTop = if (paddingTopPercentage >= 0f) {
            (measuredHeight * paddingTopPercentage).toInt()
        } else {
            super.getPaddingTop()
        }
        val paddingBottom = if (paddingBottomPercentage >= 0f) {
            (measuredHeight * paddingBottomPercentage).toInt()
        } else {
            super.getPaddingBottom()
        }

        // super.onMeasure already measured with the old padding, so the new padding only takes
        // effect in a later layout pass.
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }
}
