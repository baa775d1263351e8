/*
 * On any error, unsubscribes the held state-change handler from the manager, ignoring the
 * throwable.
 */
package com.amazon.sentiment.connectivity

internal class UnsubscribeOnError(val stateChangeHandler: StateChangeHandler) : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        VbmConnectivityManager.unsubscribeStateChanges(this.stateChangeHandler)
    }
}
