/*
 * Requests a connection reset from the accessory and suspends until the observer hands the
 * Single's result to a CompletableDeferred, yielding an ErrorCode.
 */
package com.amazon.wellness.connectivity.providers

import android.annotation.SuppressLint
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.protocol.Common.ErrorCode
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred

class ConnectivityResetConnectionProvider() :
    ResetConnectionProvider {
    @SuppressLint("CheckResult")
    override suspend fun resetConnection(session: AccessorySession): ErrorCode {
        val completable = CompletableDeferred<ErrorCode>()

        // A reply slower than 5 seconds becomes a timeout error on the Single instead of a reset
        // code.
        session.systemRepository.requestResetConnection(0, true)
            .timeout(5L, TimeUnit.SECONDS)
            .subscribeWith(DeferredDisposableSingleObserver(completable))

        return completable.await()
    }
}
