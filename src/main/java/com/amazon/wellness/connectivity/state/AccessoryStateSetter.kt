/*
 * Turns the RxJava Completable returned by the session's state repository into a suspending call.
 * Completion becomes SUCCESS and a StateException becomes its own error code, while any other
 * error is rethrown to the caller. Cancelling the coroutine disposes the subscription.
 */
package com.amazon.wellness.connectivity.state

import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.capabilities.state.exceptions.StateException
import com.amazon.alexa.accessory.protocol.Common
import com.amazon.alexa.accessory.protocol.StateOuterClass
import io.reactivex.rxjava3.observers.DisposableCompletableObserver
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Helper class for [DefaultAccessoryStateHandler] to marshal a [StateOuterClass.State]
 * via a [AccessorySession].
 *
 * Returns an [Common.ErrorCode] as its result.
 */
internal class AccessoryStateSetter(
    private val session: AccessorySession,
    private val state: StateOuterClass.State
) {
    suspend fun setState(): Common.ErrorCode {
        // The coroutine stays suspended until the observer fires. Because a StateException resumes
        // normally, callers see an exception only for other kinds of failure.
        return suspendCancellableCoroutine {
            val disposable = object : DisposableCompletableObserver() {
                override fun onError(e: Throwable) {
                    if (e is StateException) {
                        it.resume(e.errorCode)
                    } else {
                        it.resumeWithException(e)
                    }
                    // Disposing after resuming releases the upstream subscription once a terminal
                    // signal has arrived.
                    dispose()
                }

                override fun onComplete() {
                    it.resume(Common.ErrorCode.SUCCESS)
                    dispose()
                }
            }
            session.stateRepository
                .set(state)
                .subscribe(disposable)

            // If the calling coroutine is cancelled first, the observer is disposed, so the
            // repository call is dropped along with it.
            it.invokeOnCancellation {
                disposable.dispose()
            }
        }
    }
}
