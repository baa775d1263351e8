/*
 * A raw string value tagged with its ValueType, where both parts may be null.
 */
package com.amazon.wellness.connectivity.deviceAccess

data class Value(
    val value: String?,
    val type: ValueType?
)
