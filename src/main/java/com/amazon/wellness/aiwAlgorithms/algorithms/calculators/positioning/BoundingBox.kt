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
     * Integer division: any image wider than the pixel constant yields 0, so these bounds are only
     * nonzero for very small sizes, and a zero width or height throws ArithmeticException.
     */
    var xMin: Int = (120 + handsOffsetPX) / imgWidth
    var xMax: Int = (360 - handsOffsetPX) / imgWidth
    var yMin: Int = 65 / imgHeight
    var yMax: Int = (605 - feetOffsetPX) / imgHeight
}
