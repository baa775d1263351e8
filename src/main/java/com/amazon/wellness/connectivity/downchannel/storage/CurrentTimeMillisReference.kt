/*
 * Exposes System.currentTimeMillis as a () -> Long function object that can be passed as a value.
 */
package com.amazon.wellness.connectivity.downchannel.storage

internal object CurrentTimeMillisReference : Function0<Long> {
    override fun invoke(): Long {
        return System.currentTimeMillis()
    }
}
