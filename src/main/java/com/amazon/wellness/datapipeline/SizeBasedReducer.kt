package com.amazon.wellness.datapipeline

/**
 * An interface for a way to calculate the accumulated sum of the type against the max sum
 *
 * @param <T> - The type of the items that will be being reduced
 */
interface SizeBasedReducer<T> {

  /**
   * Calculates the size of an item to add to the accumulated sum
   *
   * @param item - The item to size up
   * @param accumulatedSize - The size of the other items
   * @param maxSize - The max sum of the accumulated
   * @return - The size to add to the accumulated sum
   */
  fun reduceToSize(item: T, accumulatedSize: Int, maxSize: Int): Int

}
