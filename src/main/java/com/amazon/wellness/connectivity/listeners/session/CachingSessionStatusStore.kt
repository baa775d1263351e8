package com.amazon.wellness.connectivity.listeners.session

import com.amazon.wellness.connectivity.listeners.SessionStatus
import com.amazon.wellness.connectivity.metrics.MetricsRecorder
import java.util.EnumSet

/**
 * CachingSessionStatusStore implements the SessionStatusStore interface.
 * It is passed a SessionStatusStore implementation, the set of statuses that should be persisted
 * to that store, and a MetricsRecorder.
 *
 * When putStatus is called, it records the change of status using recordCounter
 * against the passed MetricsRecorder. It keeps a cache of session statuses corresponding to the accessory
 * identifier key in addition to delegating persistence to the SessionStatusStore passed
 * to the constructor.
 */
private class CachingSessionStatusStore(
    private val persistence: SessionStatusStore,
    statusesToPersist: Set<SessionStatus>,
    private val metricsRecorder: MetricsRecorder,
) : SessionStatusStore {
    /**
     * EnumSet.copyOf throws on an empty non-EnumSet input, so at least one status must be given
     * unless an EnumSet is passed.
     */
    private val statusesToPersist: Set<SessionStatus> = EnumSet.copyOf(statusesToPersist)
    /**
     * Plain map, not thread-safe; concurrent callers need outside synchronization.
     */
    private val cachedStatus = mutableMapOf<String, SessionStatus>()

    override suspend fun getStatus(accessoryIdentifier: String): SessionStatus? {
        val entry = cachedStatus[accessoryIdentifier]
        if (entry != null) return entry
        // Only non-null persisted values are cached, so an absent status is re-read from
        // persistence each time.
        return persistence.getStatus(accessoryIdentifier)?.also { status ->
            cachedStatus[accessoryIdentifier] = status
        }
    }

    override suspend fun putStatus(accessoryIdentifier: String, status: SessionStatus) {
        val previousStatus = getStatus(accessoryIdentifier)
        // Counts only real changes, e.g. none to Connected gives "Transition.Unknown.<Connected
        // serialized value>"; repeating the same status records nothing.
        if (previousStatus != status) {
            metricsRecorder.recordCounter(
                "SessionStatus",
                compose(TRANSITION, previousStatus?.serializedValue ?: UNKNOWN, status.serializedValue),
                1.0,
            )
        }
        // The cache keeps every status, even ones not persisted, so getStatus still returns it in
        // this instance.
        cachedStatus[accessoryIdentifier] = status
        if (status in statusesToPersist) {
            persistence.putStatus(accessoryIdentifier, status)
        } else {
            // Statuses outside the persisted set delete the stored value so a stale earlier status
            // is not reloaded later.
            persistence.deleteStatus(accessoryIdentifier)
        }
    }

    override suspend fun deleteStatus(accessoryIdentifier: String) {
        cachedStatus.remove(accessoryIdentifier)
        persistence.deleteStatus(accessoryIdentifier)
    }

    private companion object {
        private const val SEPARATOR = "."
        private const val TRANSITION = "Transition"
        private const val UNKNOWN = "Unknown"

        private fun compose(vararg metricKeys: String): String {
            return metricKeys.joinToString(separator = SEPARATOR)
        }
    }
}
