package com.amazon.wellness.connectivity.providers

import io.reactivex.rxjava3.observers.DisposableObserver
import kotlinx.coroutines.CompletableDeferred

/**
 * A [DisposableObserver] implementation that completes a [CompletableDeferred]
 * upon receiving [onNext], [onError], and [onComplete] events
 */
class DeferredDisposableObserver<T>(
    private val deferred: CompletableDeferred<T?>,
) : DisposableObserver<T>() {

    override fun onNext(data: T) {
        // Disposing on the first event means only that event completes the deferred; later
        // emissions are not received.
        dispose()
        deferred.complete(data)
    }

    override fun onComplete() {
        dispose()
        // Completing with null marks a source that finished without emitting any value.
        deferred.complete(null)
    }

    override fun onError(error: Throwable) {
        dispose()
        deferred.completeExceptionally(error)
    }
}
