package com.amazon.wellness.platform.coroutines

/**
 * Context for asynchronously notifying that processing has completed.
 */

class UntilDone(private val callback: () -> Unit) {
    /**
     * Each call runs the callback again; nothing stops repeated calls.
     */
    fun done() {
        callback.invoke()
    }
}
