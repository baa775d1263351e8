/*
 * Aliases the old TimeUnit name to java.util.concurrent.TimeUnit, so both names mean one enum
 * type.
 */
package com.amazon.wellness.migrationhelper.kotlinx.coroutines.timeunit

/**
 * Alias for [java.util.concurrent.TimeUnit].
 */
@Deprecated("java.util.concurrent.TimeUnit is a drop-in replacement for this.",
        ReplaceWith("TimeUnit", "java.util.concurrent.TimeUnit")
)
typealias TimeUnit = java.util.concurrent.TimeUnit
