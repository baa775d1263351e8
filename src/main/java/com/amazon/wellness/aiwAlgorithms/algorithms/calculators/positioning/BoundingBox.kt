package com.amazon.wellness.aiwAlgorithms.algorithms.calculators.positioning

/**
 * BoundingBox HARD CODED now!
 * It calculate the borders with input of image sizes
 */
class BoundingBox(imgWidth: Int, imgHeight: Int) {

    // offsets of the hands and feet from the borders
    private var handsOffsetPX = 10
    private var feetOffsetPX = 20

    /**
     * Bounds are fractions of the image width and height.
     */
    var xMin: Float = (120 + handsOffsetPX).toFloat() / imgWidth
    var xMax: Float = (360 - handsOffsetPX).toFloat() / imgWidth
    var yMin: Float = 65f / imgHeight
    var yMax: Float = (605 - feetOffsetPX).toFloat() / imgHeight
}
