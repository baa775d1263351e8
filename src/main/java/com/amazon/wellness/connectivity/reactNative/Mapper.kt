/*
 * Declares one generic conversion of a possibly null value into a non-null result.
 */
package com.amazon.wellness.connectivity.reactNative

interface Mapper {
    fun <T> serialize(context: T?): Any
}
