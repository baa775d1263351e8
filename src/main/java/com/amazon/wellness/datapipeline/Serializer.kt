package com.amazon.wellness.datapipeline

/**
 * An interface for a way to decode and encode data
 *
 * @param <T> The type of the object that we will encode and decode
 */
interface Serializer<T> {

  /**
   * Takes a single data item and makes it a string
   *
   * @param item - The item to turn into a string
   * @return The data as a string
   */
  fun serialize(item: T): String


  /**
   * Takes a string and gives back a single data item
   *
   * @param content - The string lines to decode
   * @return The result of decoding that string
   */
  fun deserialize(content: String): T

}
