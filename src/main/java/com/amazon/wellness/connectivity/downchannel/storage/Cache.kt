package com.amazon.wellness.connectivity.downchannel.storage

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class Cache {
    val mutex: Mutex = Mutex()
    var state: CacheState? = null

    /**
     * Replaces the state with the result of [block] while holding the mutex and returns the new state.
     */
    suspend inline fun updateAndGet(block: (CacheState?) -> CacheState?): CacheState? {
        // The block runs under the mutex, so concurrent updates are serialised and each sees the
        // state left by the last one.
        return mutex.withLock {
            // A null result from the block clears the cache.
            state = block(state)
            state
        }
    }
}
