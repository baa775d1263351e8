package com.amazon.wellness.slac

/**
 * Supplies the current time in milliseconds; differences between two readings give elapsed time.
 */
typealias TimeProvider = () -> Long
