package com.amazon.wellness.connectivity.settings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

/**
 * Runs a bulk data operation [block] in its own coroutine scope.
 */
private suspend inline fun <T> CoroutineScope.bulkDataOperation(crossinline block: suspend () -> T): T =
    coroutineScope { block() }
