package com.amazon.wellness.jack.camera.cameraHelpers

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import kotlin.math.roundToInt

/**
 * SurfaceView that adjusts its size to match a specified aspect ratio.
 */
class AutoFitSurfaceView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle) {
    // Zero means no ratio has been set yet, and onMeasure then keeps the size it was given.
    private var aspectRatio = 0f

    /**
     * Sets the aspect ratio for this view and the fixed size of its surface. The size of the view
     * will be measured based on the ratio calculated from the parameters.
     *
     * @param width  Horizontal size
     * @param height Vertical size
     */
    fun setAspectRatio(width: Int, height: Int) {
        // Both sides must be positive, so the ratio is never zero, infinite or NaN.
        require(width > 0 && height > 0) { "Size cannot be negative" }
        aspectRatio = width.toFloat() / height
        holder.setFixedSize(width, height)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (aspectRatio == 0f) {
            setMeasuredDimension(width, height)
        } else {
            // Performs center-crop transformation of the camera frames
            var newWidth: Int
            var newHeight: Int
            // The stored ratio is treated as landscape; on a portrait view it is flipped, so
            // 1920x1080 gives 0.5625.
            val actualRatio = if (width > height) aspectRatio else 1f / aspectRatio
            // Growing the view past its bounds on one side fills it with no bars, e.g. 1080x2000
            // with ratio 0.5625 measures as 1125x2000.
            if (width < height * actualRatio) {
                newHeight = height
                newWidth = (height * actualRatio).roundToInt()
            } else {
                newWidth = width
                newHeight = (width / actualRatio).roundToInt()
            }
            setMeasuredDimension(newWidth, newHeight)
        }
    }
}
