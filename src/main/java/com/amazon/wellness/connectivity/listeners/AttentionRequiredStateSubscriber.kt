/*
 * Watches the accessory session's attention-required state and passes each new value, decoded into
 * a set of AttentionSeekingComponent, to the caller's listener together with the accessory. The
 * returned function ends the watch.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.repositories.state.StateFeature
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.PlainLogger
import com.amazon.wellness.connectivity.ScopedLogger

val ATTENTION_REQUIRED_STATE = StateFeature.from(1366)

class AttentionRequiredStateSubscriber(logger: Logger) {

    val logger: PlainLogger =
        ScopedLogger(logger, "ConnectivityListener", "AttentionRequired")

    fun subscribe(
        accessory: Accessory,
        session: AccessorySession,
        listener: (Accessory, Set<AttentionSeekingComponent>) -> Unit,
        errorHandler: (Throwable) -> Unit = ::defaultErrorHandler
    ): () -> Unit {
        // distinctUntilChanged means the listener runs only when the raw state differs from the
        // previous one. Errors go to errorHandler, which by default logs them.
        val disposable =
            session.stateRepository
                .query(ATTENTION_REQUIRED_STATE)
                .distinctUntilChanged()
                .map { AttentionSeekingComponent.parseStateValue(it.integer) }
                .subscribe({ listener(accessory, it) }, { errorHandler(it) })

        // Checking isDisposed first means calling the returned function again does nothing.
        return {
            if (!disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    private fun defaultErrorHandler(throwable: Throwable) {
        logger.error(
            "Error subscribing to AttentionRequired state messages from the accessory",
            throwable
        )
    }
}
