@file:JvmName("PersonCentricRepositoryKt")

package com.amazon.wellness.platform.auth

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Runs the block on the IO dispatcher while holding the mutex
internal suspend fun <T> runIO(mutex: Mutex, block: suspend () -> T) =
	withContext(Dispatchers.IO) {
		// The lock is taken on the IO dispatcher, so waiting callers do not hold the caller's
		// thread.
		mutex.withLock {
			block()
		}
	}
