/*
 * A SeekBar that also draws its current body fat value on a mostly opaque white rounded box above
 * the thumb, as a whole number followed by a smaller percent sign. The value is derived from
 * progress through bodyFatRange, and setting bodyFatPercent maps a value back to progress. With no
 * range set, the bar draws as a plain SeekBar.
 */
package com.amazon.axle.vbc.bodymodel.slider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.SeekBar
import com.amazon.axle.vbc.R
import kotlin.math.roundToInt
import kotlin.ranges.ClosedRange

class LabeledSeekBar(context: Context, attrs: AttributeSet) :
    SeekBar(context, attrs) {
    private val largeText =
        TextPaint().apply {
            textSize = resources.getDimensionPixelSize(R.dimen.huge_metric).toFloat()
        }
    private val percentText =
        TextPaint().apply {
            textSize = resources.getDimensionPixelSize(R.dimen.huge_unit).toFloat()
        }
    private val textMarginFromThumb =
        resources.getDimensionPixelSize(R.dimen.slider_label_margin_bottom).toFloat()
    private val textMarginHorizontal =
        resources.getDimensionPixelSize(R.dimen.slider_label_margin_horizontal).toFloat()
    private val textMarginVertical =
        resources.getDimensionPixelSize(R.dimen.slider_label_margin_vertical).toFloat()
    private val rectangleRadius =
        resources.getDimensionPixelSize(R.dimen.slider_label_rectangle_radius).toFloat()
    private val rectanglePaint =
        Paint().apply {
            setColor(Color.WHITE)
            alpha = 224
        }
    /**
     * Height of a digit in the large paint, used as the label box's height above the baseline.
     */
    private val largeTextHeight =
        Rect().also { result -> largeText.getTextBounds("0", 0, 1, result) }.height()
    var bodyFatRange: ClosedRange<Float>? = null
    var bodyFatPercent: Float?
        get() = bodyFatRange?.run {
            val range = endInclusive - start
            return progress.toFloat() / max * range + start
        }
        set(value) = value?.run {
            val distance = bodyFatRange!!.endInclusive - bodyFatRange!!.start
            val normalizedValue = (roundToInt() - bodyFatRange!!.start) / distance
            progress = (normalizedValue * max).roundToInt()
        }.let { }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        if (null == bodyFatPercent) return
        val text = bodyFatPercent!!.roundToInt().toString()
        val largeTextWidth = largeText.measureText(text)
        val totalWidth = largeTextWidth + percentText.measureText("%")
        // Moves the origin to the text baseline, centered horizontally on the thumb and placed
        // textMarginFromThumb above the view's top edge.
        c.translate(
            thumb.bounds.exactCenterX() - totalWidth / 2,
            -textMarginFromThumb
        )
        // The box extends the horizontal margin past both ends of the text, and runs from a digit
        // height plus the vertical margin above the baseline to the vertical margin below it.
        c.drawRoundRect(
            -textMarginHorizontal,
            -largeTextHeight - textMarginVertical,
            totalWidth + textMarginHorizontal,
            textMarginVertical,
            rectangleRadius,
            rectangleRadius,
            rectanglePaint
        )
        c.drawText(text, 0f, 0f, largeText)
        c.drawText("%", largeTextWidth, 0f, percentText)
    }
}
