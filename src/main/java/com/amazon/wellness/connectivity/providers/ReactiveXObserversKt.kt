package com.amazon.wellness.connectivity.providers

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Present the latest value that is emitted and/or complete for an Observable (complete happens after normal or error
 * termination).
 *
 * @param default the value to present if in the normal termination case the Observable completed without emitting an event
 * @param onError the value to present if there is an upstream error and the Observable terminates exceptionally
 */
suspend fun <U, T : U> Observable<T & Any>.latestValueOr(default: U, onError: U = default): U {
    val resultDeferred = CompletableDeferred<U>()
    // The empty source's completion is merged after this Observable, so the stream ends as soon as
    // it arrives; only values this Observable emits while being subscribed are seen, and later
    // ones yield the default.
    Observable.merge(
        this.materialize(),
        Observable.empty<T & Any>().materialize()
    )
        .dematerialize { it }
        .lastElement()
        .subscribe(
            { latestValue -> resultDeferred.complete(latestValue) },
            { resultDeferred.complete(onError) },
            { resultDeferred.complete(default) }
        )
    // Exactly one of the three callbacks fires, so the deferred is completed once: last value,
    // onError value on failure, or default when empty.
    return resultDeferred.await()
}

/**
 * Ensure that subscription to a [Single] and associated upstream observable subscriptions happen on a different thread.
 *
 * There are operators in RxJava that will subscribe the single on some coroutine dispatcher; however, if the
 * subscription to that single triggers upstream subscriptions (e.g. flatMap) those can be on different threads.
 *
 * @param context the [CoroutineContext] on which to perform the subscription
 * @param subscriptionFn a suspending function to perform the actual subscription and return the [Single]
 */
suspend fun <T : Any> subscribeOnContextSingle(context: CoroutineContext, subscriptionFn: suspend () -> Single<T>): T =
    withContext(context) {
        // The Single is built inside withContext so any subscriptions it triggers upstream also
        // run on the given context.
        val singleToSubscribe = subscriptionFn.invoke()
        suspendCancellableCoroutine { continuation ->
            val subscription = singleToSubscribe.subscribe(
                { continuation.resume(it) },
                { continuation.resumeWithException(it) }
            )
            // Disposing on cancellation stops the upstream work when the calling coroutine is
            // cancelled instead of leaving it running.
            continuation.invokeOnCancellation { subscription.dispose() }
        }
    }

/**
 * Ensure that subscription to a [Maybe] and associated upstream observable subscriptions happen on a different thread.
 *
 * There are operators in RxJava that will subscribe the maybe on some coroutine dispatcher; however, if the
 * subscription to that maybe triggers upstream subscriptions (e.g. flatMap) those can be on different threads.
 *
 * @param context the [CoroutineContext] on which to perform the subscription
 * @param subscriptionFn a suspending function to perform the actual subscription and return the [Maybe]
 *
 * @return the emitted value, or null if the [Maybe] completed without emitting
 */
suspend fun <T : Any> subscribeOnContextMaybe(context: CoroutineContext, subscriptionFn: suspend () -> Maybe<T>): T? =
    withContext(context) {
        // The Maybe is built inside withContext so its upstream subscriptions run on the given
        // context.
        val singleToSubscribe = subscriptionFn.invoke()
        // Completion without a value resumes with null, so a null result cannot be told apart from
        // an emitted null.
        suspendCancellableCoroutine<T?> { continuation ->
            val subscription = singleToSubscribe.subscribe(
                { continuation.resume(it) },
                { continuation.resumeWithException(it) },
                { continuation.resume(null) }
            )
            // Dispose on cancellation so the Rx chain does not outlive the coroutine.
            continuation.invokeOnCancellation { subscription.dispose() }
        }
    }
