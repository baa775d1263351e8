/*
 * Holds one flag, deleteItems, as an immutable data class with value equality.
 */
package com.amazon.wellness.datapipeline

data class ClosingOptions(
    val deleteItems: Boolean
)
