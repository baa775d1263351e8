/*
 * Computes where to draw up to three descriptor text labels around a target dot, based on the
 * dot's position, radius, padding and the TwoDBins value it falls in.
 * calculateDescriptorTextEndCoordinates measures each string with a Paint built once per instance
 * and turns the sizes into DescriptorDimension values. calculateDescriptorLabelCoordinates then
 * picks each label's TwoDShiftData from the per-index bin mappings, and getLabelPosition converts
 * it into a point. The state passed in must already have its target dot coordinate and target bin
 * set.
 */
package com.amazon.sentiment.widget

import android.content.Context
import android.graphics.Paint

import com.amazon.sentiment.data.TwoDBins
import com.amazon.sentiment.library.R

/**
 * Places the descriptor labels near the target dot of a [LiveSentimentState].
 * The placement for each bin is defined in the [firstDescriptorLabelCoordinatesMapping], [secondDescriptorLabelCoordinatesMapping], and [thirdDescriptorLabelCoordinatesMapping] functions
 * @property context Context used to read the text size and color needed for drawing the descriptor labels.
 */
class LiveSentimentDescriptorCoordinator(private val context: Context) {
    /**
     * Built once per coordinator and reused for every measurement, so the text size is read from
     * resources only at construction.
     */
    private val textPaint = Paint().apply {
        isAntiAlias = true
        textSize = context.resources.getDimension(R.dimen.com_amazon_sentiment_descriptor_text_size)
        color = context.getColorFromTheme(android.R.color.white)
    }
    /**
     * ascent is negative and descent positive, so this is the full line height. For example,
     * ascent -28 and descent 7 give 35. Every label gets this same height whatever its text.
     */
    private val labelHeight = textPaint.descent() - textPaint.ascent()

    /**
     * Measured size of a descriptor label.
     * @property width The width of the descriptor.
     * @property height The height of the descriptor.
     */
    data class DescriptorDimension(val width: Float, val height: Float)

    /**
     * Returns one point per descriptor, in input order. An empty array gives an empty list. More
     * than three descriptors makes the inner call throw IllegalArgumentException. A null target
     * coordinate or bin in the state throws NullPointerException through the non-null assertions.
     */
    fun calculateDescriptorTextEndCoordinates(
        state: LiveSentimentState,
        dotRadius: Float,
        dotPadding: Float,
        descriptors: Array<String>,
    ): List<FloatPoint> {
        // Returning early skips measuring and the non-null assertions, so an empty array never
        // needs a dot or bin in the state.
        if (descriptors.isEmpty()) {
            return ArrayList()
        }
        val descriptorDimensions =
            descriptors.mapTo(ArrayList(descriptors.size)) {
                // Only the width depends on the text; the height comes from the shared
                // labelHeight.
                DescriptorDimension(textPaint.measureText(it), labelHeight)
            }

        return calculateDescriptorLabelCoordinates(
            descriptorDimensions,
            state.targetDotCoordinate!!.x,
            state.targetDotCoordinate!!.y,
            dotRadius,
            dotPadding,
            state.targetTwoDbin!!,
        )
    }

    /**
     * Takes already measured sizes, so placement can run without a Paint or Context. Index 0, 1
     * and 2 each use their own bin mapping. The x values include half the label width, so x marks
     * the label's horizontal middle.
     */
    internal fun calculateDescriptorLabelCoordinates(
        descriptors: List<DescriptorDimension>,
        dotX: Float,
        dotY: Float,
        dotRadius: Float,
        dotPadding: Float,
        twoDBin: TwoDBins,
    ): List<FloatPoint> {
        val descriptorEndCoordinates = ArrayList<FloatPoint>(descriptors.size)
        descriptors.forEachIndexed { index, descriptorDimension ->
            val twoDShiftData =
                when (index) {
                    0 -> firstDescriptorLabelCoordinatesMapping(twoDBin)
                    1 -> secondDescriptorLabelCoordinatesMapping(twoDBin)
                    2 -> thirdDescriptorLabelCoordinatesMapping(twoDBin)
                    else -> throw IllegalArgumentException("There should be a max of 3 descriptors. Received ${descriptors.size}")
                }
            // This is the same element as descriptorDimension.
            val descriptorLabel = descriptors[index]
            descriptorEndCoordinates.add(
                getLabelPosition(
                    descriptorLabel.width,
                    descriptorLabel.height,
                    dotX,
                    dotY,
                    dotRadius,
                    dotPadding,
                    twoDShiftData,
                ),
            )
        }
        return descriptorEndCoordinates
    }

    /**
     * x and y are computed independently. Example with dot (100, 200), radius 10, padding 4, label
     * 40x20: right and level gives (134, 200); right, downward, first gives (110, 224); left,
     * upward, second gives (90, 152).
     */
    private fun getLabelPosition(
        labelWidth: Float,
        labelHeight: Float,
        dotX: Float,
        dotY: Float,
        dotRadius: Float,
        dotPadding: Float,
        twoDShiftData: TwoDShiftData,
    ): FloatPoint {
        // A centered label keeps the dot's x for every vertical direction, so direction 0 never
        // enters the x formula.
        val newX: Float = if (twoDShiftData.horizontalShiftDirection == HorizontalShiftDirection.center) {
            dotX
        } else {
            // The vertical choice changes the x formula. A level label must clear the dot
            // sideways, while a label above or below only needs vertical clearance.
            when (twoDShiftData.verticalShiftDirection) {
                VerticalShiftDirection.center -> {
                    // label sits beside the dot, past its radius and padding
                    val anchorXOffset = labelWidth / 2
                    dotX + twoDShiftData.horizontalShiftDirection.direction * (dotRadius + dotPadding + anchorXOffset)
                }
                else -> {
                    // label starts at the dot's opposite edge and extends in the shift direction
                    val anchorXOffset = labelWidth / 2
                    // If half the width is smaller than the radius, the offset changes sign. Width
                    // 12 and radius 10 with right give dotX - 4, slightly left of the dot.
                    dotX + twoDShiftData.horizontalShiftDirection.direction * (anchorXOffset - dotRadius)
                }
            }
        }

        // The label moves in whole rows of padding plus label height. For example, third with
        // height 20 and padding 4 shifts by 3 * 24 = 72.
        val newY = when (twoDShiftData.verticalShiftDirection) {
            // Level labels ignore distanceFromDot, so its value has no effect when vertical is
            // center.
            VerticalShiftDirection.center -> dotY
            else -> dotY + twoDShiftData.verticalShiftDirection.direction * (
                (dotPadding + labelHeight) * twoDShiftData.distanceFromDot.distance
                )
        }
        return FloatPoint(newX, newY)
    }

    // region descriptor label shift mapping
    /**
     * Placement of the first descriptor label for each bin.
     */
    private fun firstDescriptorLabelCoordinatesMapping(twoDBin: TwoDBins) = when (twoDBin) {
        // The when is used as the return value and has no else, so every TwoDBins constant needs a
        // branch here and in the other two mappings. In each bin the three mappings put the labels
        // on three different rows. Keep that when editing any branch, or labels will overlap.
        TwoDBins.TWO ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.center,
                DistanceFromDot.first,
            )

        TwoDBins.ONE ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.right,
                DistanceFromDot.first,
            )

        TwoDBins.THREE ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.left,
                DistanceFromDot.first,
            )

        // FOUR and SIX place the first label level with the dot, and the second and third mappings
        // stack the others below it.
        TwoDBins.FOUR ->
            TwoDShiftData(
                VerticalShiftDirection.center,
                HorizontalShiftDirection.right,
                DistanceFromDot.first,
            )

        TwoDBins.SIX ->
            TwoDShiftData(
                VerticalShiftDirection.center,
                HorizontalShiftDirection.left,
                DistanceFromDot.first,
            )

        TwoDBins.SEVEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.right,
                DistanceFromDot.first,
            )

        TwoDBins.EIGHT ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.left,
                DistanceFromDot.first,
            )

        TwoDBins.FIVE ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.center,
                DistanceFromDot.first,
            )

        // For NINE to FOURTEEN, the first label goes furthest up (two or three rows), and the
        // later labels move one row closer each.
        TwoDBins.NINE ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.right,
                DistanceFromDot.second,
            )

        TwoDBins.TEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.center,
                DistanceFromDot.second,
            )

        TwoDBins.ELEVEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.left,
                DistanceFromDot.second,
            )

        TwoDBins.TWELVE ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.right,
                DistanceFromDot.third,
            )

        TwoDBins.THIRTEEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.center,
                DistanceFromDot.third,
            )

        TwoDBins.FOURTEEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.left,
                DistanceFromDot.third,
            )
    }

    /**
     * Placement of the second descriptor label for each bin.
     */
    private fun secondDescriptorLabelCoordinatesMapping(twoDBin: TwoDBins) = when (twoDBin) {
        // For ONE, TWO and THREE, the labels stack downward at rows 1, 2 and 3 in index order.
        TwoDBins.TWO ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.center,
                DistanceFromDot.second,
            )

        TwoDBins.ONE ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.right,
                DistanceFromDot.second,
            )

        TwoDBins.THREE ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.left,
                DistanceFromDot.second,
            )

        TwoDBins.FOUR ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.right,
                DistanceFromDot.first,
            )

        TwoDBins.SIX ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.left,
                DistanceFromDot.first,
            )

        // For SEVEN and EIGHT, the first label is one row up, the second level and the third one
        // row down.
        TwoDBins.EIGHT ->
            TwoDShiftData(
                VerticalShiftDirection.center,
                HorizontalShiftDirection.left,
                DistanceFromDot.first,
            )

        TwoDBins.SEVEN ->
            TwoDShiftData(
                VerticalShiftDirection.center,
                HorizontalShiftDirection.right,
                DistanceFromDot.first,
            )

        TwoDBins.TEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.center,
                DistanceFromDot.first,
            )

        // For FIVE, the first label sits one row above and this one one row below, so the labels
        // end up on both sides of the dot.
        TwoDBins.FIVE ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.center,
                DistanceFromDot.first,
            )

        TwoDBins.NINE ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.right,
                DistanceFromDot.first,
            )

        TwoDBins.ELEVEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.left,
                DistanceFromDot.first,
            )

        TwoDBins.TWELVE ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.right,
                DistanceFromDot.second,
            )

        TwoDBins.THIRTEEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.center,
                DistanceFromDot.second,
            )

        TwoDBins.FOURTEEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.left,
                DistanceFromDot.second,
            )
    }

    /**
     * Placement of the third descriptor label for each bin.
     */
    private fun thirdDescriptorLabelCoordinatesMapping(twoDBin: TwoDBins) = when (twoDBin) {
        TwoDBins.TWO ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.center,
                DistanceFromDot.third,
            )

        TwoDBins.THREE ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.left,
                DistanceFromDot.third,
            )

        TwoDBins.ONE ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.right,
                DistanceFromDot.third,
            )

        // In this mapping, bins whose earlier labels fill the rows above or beside the dot send
        // the third label below or level with it.
        TwoDBins.EIGHT ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.left,
                DistanceFromDot.first,
            )

        TwoDBins.SIX ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.left,
                DistanceFromDot.second,
            )

        TwoDBins.FOUR ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.right,
                DistanceFromDot.second,
            )

        // For NINE and ELEVEN, the first two labels are at rows 2 and 1 above, so the third takes
        // the level position.
        TwoDBins.NINE ->
            TwoDShiftData(
                VerticalShiftDirection.center,
                HorizontalShiftDirection.right,
                DistanceFromDot.first,
            )

        TwoDBins.SEVEN ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.right,
                DistanceFromDot.first,
            )

        // For TEN, the first two labels are at rows 2 and 1 above, so the third goes one row
        // below.
        TwoDBins.TEN ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.center,
                DistanceFromDot.first,
            )

        TwoDBins.FIVE ->
            TwoDShiftData(
                VerticalShiftDirection.downward,
                HorizontalShiftDirection.center,
                DistanceFromDot.second,
            )

        TwoDBins.ELEVEN ->
            TwoDShiftData(
                VerticalShiftDirection.center,
                HorizontalShiftDirection.left,
                DistanceFromDot.first,
            )

        TwoDBins.THIRTEEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.center,
                DistanceFromDot.first,
            )

        // For TWELVE to FOURTEEN, the labels fill rows 3, 2 and 1 above the dot in index order.
        TwoDBins.TWELVE ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.right,
                DistanceFromDot.first,
            )

        TwoDBins.FOURTEEN ->
            TwoDShiftData(
                VerticalShiftDirection.upward,
                HorizontalShiftDirection.left,
                DistanceFromDot.first,
            )
    }
    // endregion

    /**
     * How a label is placed relative to the dot.
     * @property verticalShiftDirection: whether the label goes above, level with, or below the dot.
     * @property horizontalShiftDirection: whether the label goes to the left of, centered on, or to the right of the dot.
     * @property distanceFromDot: how many label rows (label height plus padding) the label is moved vertically.
     */
    private class TwoDShiftData(
        val verticalShiftDirection: VerticalShiftDirection,
        val horizontalShiftDirection: HorizontalShiftDirection,
        val distanceFromDot: DistanceFromDot,
    )

    /**
     * @property direction
     *  <ul>
     *    <li>downward (1): positions y values below the dot
     *    <li>center (0): keeps the dot's y value
     *    <li>upward (-1): positions y values above the dot
     *  </ul>
     */
    private enum class VerticalShiftDirection(val direction: Int) {
        /**
         * These values multiply vertical offsets in getLabelPosition. The center value is handled
         * by its own branch there and is never multiplied.
         */
        upward(-1),
        center(0),
        downward(1),
    }

    /**
     * @property direction
     *  <ul>
     *    <li>right (1): positions x values to the right of the dot
     *    <li>center (0): keeps the dot's x value
     *    <li>left (-1): positions x values to the left of the dot
     *  </ul>
     */
    private enum class HorizontalShiftDirection(val direction: Int) {
        /**
         * Sign of the x offset in getLabelPosition. left moves the label toward smaller x.
         */
        left(-1),
        /**
         * Never multiplied; getLabelPosition returns dotX directly for center.
         */
        center(0),
        right(1),
    }

    /**
     * distance is the number of label rows, each padding plus label height, that the label moves
     * vertically. It applies only when the vertical direction is not center.
     */
    private enum class DistanceFromDot(val distance: Int) {
        first(1),
        second(2),
        third(3),
    }
}
