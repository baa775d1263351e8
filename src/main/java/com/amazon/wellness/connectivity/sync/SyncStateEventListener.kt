/*
 * Declares a file-private log prefix for sync state events.
 */
package com.amazon.wellness.connectivity.sync

private const val LOG_SCOPE_PREFIX = "SyncStateEvent"
