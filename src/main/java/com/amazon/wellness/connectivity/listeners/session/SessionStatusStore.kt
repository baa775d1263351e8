/*
 * Suspending put, get and delete of a SessionStatus, keyed by an accessory identifier string.
 */
package com.amazon.wellness.connectivity.listeners.session

import com.amazon.wellness.connectivity.listeners.SessionStatus

interface SessionStatusStore {
    @Throws(SessionStatusStoreException::class)
    suspend fun putStatus(accessoryIdentifier: String, status: SessionStatus)

    @Throws(SessionStatusStoreException::class)
    suspend fun getStatus(accessoryIdentifier: String): SessionStatus?

    @Throws(SessionStatusStoreException::class)
    suspend fun deleteStatus(accessoryIdentifier: String)
}
