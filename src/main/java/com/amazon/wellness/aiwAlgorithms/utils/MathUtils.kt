/*
 * Small numeric helpers for parse checks, spread, rounding and medians.
 */
package com.amazon.wellness.aiwAlgorithms.utils

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

internal fun isNumeric(toCheck: String): Boolean {
    return toCheck.toDoubleOrNull() != null
}

/**
 * Sample standard deviation dividing by n - 1, which is why at least two values are required; for
 * [1, 3] with avg 2 it is sqrt(2 / 1) ≈ 1.414.
 */
@Throws(AiwRuntimeError::class)
fun calculateSTD(array: List<Long>, avg: Double): Double {
    if (array.size < 2) {
        throw AiwRuntimeError("Std dev calculation required an array with count > 1")
    }
    var sum = 0.0
    for (value in array) {
        sum += (value - avg).pow(2.0)
    }
    return sqrt(sum / (array.size - 1))
}

/**
 * Scales, rounds to the nearest integer and scales back: 3.14159.roundTo(2) goes 314.159, then
 * 314, then 3.14.
 */
fun Double.roundTo(numFractionDigits: Int): Double {
    val factor = 10.0.pow(numFractionDigits.toDouble())
    return (this * factor).roundToInt() / factor
}

/**
 * Sorts the caller's array in place when sorted is false. For [3,1,2,4] the even size averages the
 * two middle values: (2 + 3) / 2 = 2.5.
 */
internal fun calculateMedian(array: FloatArray, sorted: Boolean): Float {
    if (!sorted) {
        array.sort()
    }
    val median = if (array.size % 2 == 0) {
        (array[array.size / 2] + array[(array.size / 2) - 1]) / 2
    } else {
        array[array.size / 2]
    }
    return median
}
