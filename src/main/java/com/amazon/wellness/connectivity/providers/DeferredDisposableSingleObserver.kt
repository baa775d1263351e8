package com.amazon.wellness.connectivity.providers

import io.reactivex.rxjava3.observers.DisposableSingleObserver
import kotlinx.coroutines.CompletableDeferred

/**
 * A [DisposableSingleObserver] implementation that completes a [CompletableDeferred]
 * upon receiving [onSuccess] and [onError] events
 */
class DeferredDisposableSingleObserver<T>(
    private val deferred: CompletableDeferred<T>,
) : DisposableSingleObserver<T>() {

    override fun onSuccess(data: T) {
        // The subscription is released before completing, so nothing stays attached once the
        // caller resumes.
        dispose()
        deferred.complete(data)
    }

    override fun onError(error: Throwable) {
        dispose()
        // The error is rethrown to whoever awaits the deferred.
        deferred.completeExceptionally(error)
    }
}
