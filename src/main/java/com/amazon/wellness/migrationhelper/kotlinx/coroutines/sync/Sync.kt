package com.amazon.wellness.migrationhelper.kotlinx.coroutines.sync

/**
 * A mutual exclusion primitive whose [lock] suspends instead of blocking.
 *
 * Alias for kotlinx.coroutines.sync.Mutex.
 */
@Deprecated("kotlinx.coroutines.sync.Mutex is a drop-in replacement for this.",
        ReplaceWith("Mutex", "kotlinx.coroutines.sync.Mutex")
)
typealias Mutex = kotlinx.coroutines.sync.Mutex

/**
 * Creates a [Mutex] instance.
 *
 * @param locked initial state of the mutex.
 */
@Deprecated("kotlinx.coroutines.sync.Mutex is a drop-in replacement for this.",
        ReplaceWith("Mutex", "kotlinx.coroutines.sync.Mutex")
)
/**
 * Passing true creates the mutex already locked, so the first lock call suspends until someone
 * unlocks it.
 */
fun Mutex(locked: Boolean = false): Mutex = kotlinx.coroutines.sync.Mutex(locked)

/**
 * Executes the given [action] under this mutex's lock.
 *
 * @param owner Optional owner token passed to [Mutex.lock] and [Mutex.unlock].
 *
 * @return the return value of the [action].
 */
@Deprecated("kotlinx.coroutines.sync.withLock is a drop-in replacement for this.",
        ReplaceWith("withLock", "kotlinx.coroutines.sync.withLock")
)
/**
 * Being inline lets the action suspend and return non-locally while the lock is held.
 */
suspend inline fun <T> Mutex.withLock(owner: Any? = null, action: () -> T): T {
    // The lock is taken before the try block, so if lock is cancelled the finally never runs and
    // no unlock is attempted without holding the lock.
    lock(owner)
    try {
        return action()
    } finally {
        // Unlock runs on normal return and on any exception from the action, using the same owner
        // token.
        unlock(owner)
    }
}
