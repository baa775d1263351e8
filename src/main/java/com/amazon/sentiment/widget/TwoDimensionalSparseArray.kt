package com.amazon.sentiment.widget

import android.util.SparseArray

/**
 * Behaves like the SparseArray for get and put, but uses a key for the first dimension and an array
 * index for the second.
 */
internal class TwoDimensionalSparseArray<T>(
    private val secondDimSize: Int,
    private val backing: SparseArray<T> = SparseArray()
) {
    operator fun get(first: Int, second: Int): T? {
        // Only the upper bound is checked; without it, cells in different rows would share one
        // flat key.
        require(second < secondDimSize)
        // Flattens to one key, e.g. secondDimSize 4, first 2, second 3 gives key 11.
        return backing.get(secondDimSize * first + second)
    }

    fun put(first: Int, second: Int, t: T) {
        require(second < secondDimSize)
        backing.put(secondDimSize * first + second, t)
    }
}
