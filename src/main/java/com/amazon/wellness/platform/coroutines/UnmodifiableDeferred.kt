package com.amazon.wellness.platform.coroutines

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.InternalForInheritanceCoroutinesApi

/**
 * A read-only view of a [Deferred] (usually a CompletableDeferred): holders can await it but cannot
 * complete or cancel it through a cast.
 */
@OptIn(InternalForInheritanceCoroutinesApi::class)
class UnmodifiableDeferred<T>(private val deferred: Deferred<T>) : Deferred<T> by deferred
