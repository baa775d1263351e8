/*
 * Declares a suspending contract for reading raw diagnostics bytes of a chosen type from an
 * accessory session, possibly null or ending in a timeout.
 */
package com.amazon.wellness.connectivity.providers

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.DiagnosticsOuterClass.DiagnosticsType
import com.amazon.wellness.connectivity.utility.AccessoryTimeoutException
import kotlin.jvm.Throws

interface DiagnosticsProvider {
    /**
     * Kotlin has no checked exceptions, so this annotation lists AccessoryTimeoutException in the
     * compiled signature for Java callers.
     */
    @Throws(AccessoryTimeoutException::class)
    suspend fun getDiagnostics(
        session: AccessorySession,
        type: DiagnosticsType,
        timeoutMillis: Long = -1
    ): ByteArray?
}
