/*
 * Enum of value kinds, each paired with its lowercase raw name string.
 */
package com.amazon.wellness.connectivity.deviceAccess

enum class ValueType(val rawName: String) {
    TEXT("text"),
    VALUE("value")
}
