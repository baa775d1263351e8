/*
 * Closes all elements, last first, through nested use blocks, so one failing close still lets the
 * others close.
 */
package com.amazon.tonesdk.extension

internal fun <T: AutoCloseable, U: Iterable<T>> U.closeAll() {
    fun closeNext(iterator: Iterator<T>) {
        if (iterator.hasNext()) {
            iterator.next().use {
                closeNext(iterator)
            }
        }
    }

    closeNext(iterator())
}
