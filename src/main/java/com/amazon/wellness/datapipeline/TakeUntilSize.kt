package com.amazon.wellness.datapipeline

/**
 * Is a collection version of takeWhile except it uses a byte size as the cut off to take a subsection of the lines.
 * Items are taken in order until the accumulated size reported by `block` exceeds `byteSize`.
 *
 * @param byteSize The max size, in bytes, of the sequence we want to send.
 * @param block A reducer to give us the size of any given token. This is an approximation it'll be a little off after
 *        being json encoded, compressed and chunked.
 * @return A list of less than or equal to size bytesSize of all the items in the collection
 */
public fun <T> Collection<T>.takeUntilSize(byteSize: Int, block: SizeBasedReducer<T>): Collection<T> {
  // Running total shared across the takeWhile lambda; each call starts from zero.
  var acm = 0
  return takeWhile {
    // Reducer sees the total before this item, e.g. sizes 40,40,40 with byteSize 100 take two
    // items; the third brings 120.
    acm += block.reduceToSize(it, acm, byteSize)
    // Stops at the first item crossing the limit, so later smaller items are never taken.
    acm <= byteSize
  }
}
