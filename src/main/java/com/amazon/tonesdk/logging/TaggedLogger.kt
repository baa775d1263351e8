/*
 * Receives each log message at verbose level together with its tag.
 */
package com.amazon.tonesdk.logging

interface TaggedLogger {
    fun verbose(tag: String, message: String)
}
