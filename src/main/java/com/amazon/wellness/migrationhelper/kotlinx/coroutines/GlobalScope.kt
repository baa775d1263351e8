package com.amazon.wellness.migrationhelper.kotlinx.coroutines

import kotlinx.coroutines.CoroutineScope

/**
 * A utility class that provides a global [CoroutineScope].
 *
 * Delegates to kotlinx.coroutines.GlobalScope.
 */
@Deprecated("kotlinx.coroutines.GlobalScope is a drop-in replacement for this.",
        ReplaceWith("GlobalScope", "kotlinx.coroutines.GlobalScope")
)
/**
 * Interface delegation forwards every CoroutineScope member to the library object, so both expose
 * the same coroutineContext.
 */
object GlobalScope: CoroutineScope by kotlinx.coroutines.GlobalScope
