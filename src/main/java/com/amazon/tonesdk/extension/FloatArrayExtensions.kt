/*
 * Normalizes a row-major float buffer column by column, subtracting each column's mean and
 * dividing by its variances entry, into a new wrapped buffer; absolute reads leave the source
 * position unchanged.
 */
package com.amazon.tonesdk.extension

import com.amazon.tonesdk.model.InvalidInputsError
import com.amazon.tonesdk.model.NormalizationConfiguration
import java.nio.FloatBuffer

internal fun FloatBuffer.normalize(normalizationConfig: NormalizationConfiguration): FloatBuffer {
    if (normalizationConfig.variances!!.size != normalizationConfig.means!!.size)
        throw InvalidInputsError("Unmatched Size: means size is not consistent with variances size")
    val numCols = normalizationConfig.means!!.size

    val normalizedArray: MutableList<Float> = mutableListOf()
    // Only whole rows are read: means [1,2], variances [2,4] and buffer [3,6,5,10,9] give
    // [1,1,2,2], dropping the trailing 9.
    repeat(this.capacity() / numCols) {
        (0 until numCols).forEach { col  ->
            if (normalizationConfig.variances!![col] == 0f)
                throw ArithmeticException("Divided by zero")

            val value = this[it * numCols + col]
            normalizedArray.add((value - normalizationConfig.means!![col]) / normalizationConfig.variances!![col])
        }
    }

    val normalizedBuffer = FloatBuffer.wrap(normalizedArray.toFloatArray())

    return normalizedBuffer
}
