package com.amazon.wellness.platform.coroutines

/**
 * A call that passes through a filter (such as [debounce]) before its work runs.
 */
typealias SuspendingFilter = suspend () -> Unit
