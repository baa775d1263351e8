package com.amazon.wellness.connectivity.listeners.session

import androidx.annotation.VisibleForTesting
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.AttentionRequiredStateSubscriber
import com.amazon.wellness.connectivity.listeners.AttentionSeekingComponent
import com.amazon.wellness.connectivity.listeners.SessionStatus
import com.amazon.wellness.connectivity.providers.latestValueOr
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Utility class for managing and monitoring the connection health of Accessories.
 */
class ConnectionHealthManager(
    private val stateSubscriber: AttentionRequiredStateSubscriber,
    logger: Logger
) {

    // We need multiple states to judge connection health, so we subscribe to them all and
    // leverage the `combineLatest` operator to fire an event when _any_ of them changes
    private val healthSubscriptions: MutableMap<Accessory, Disposable> = mutableMapOf()
    /**
     * Holds the cancel callback returned by the state subscriber; invoking it ends attention
     * notifications for that accessory.
     */
    private val stateSubscriptions: MutableMap<Accessory, () -> Unit> = mutableMapOf()

    private val logger = ScopedLogger(logger, "SessionStatus", "")

    fun unsubscribe(accessory: Accessory) {
        healthSubscriptions.remove(accessory)?.let {
            logger.info("Removing subscription of connection health for ${accessory.name}")
            // Guards against disposing twice if the stream already terminated.
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        stateSubscriptions.remove(accessory)?.let {
            logger.info("Removing subscription for attention notifications from ${accessory.name}")
            it()
        }
    }

    /**
     * Continuously monitors session state to fire an event anytime a related state is changed to the new values.
     */
    fun subscribe(
        accessory: Accessory,
        session: AccessorySession,
        healthChangeListener: ConnectionHealthChangeListener) {
        // Clears any previous subscriptions for this accessory so a resubscribe never leaves an
        // older session's listener firing alongside the new one.
        unsubscribe(accessory)
        // combineLatest emits nothing until both sources have emitted; startWithItem(true) seeds
        // the key flag so a CREATED status can appear as soon as the error flag arrives.
        val disposable = Observable.combineLatest(
            session.keyExchangeRepository.queryIsInIrrecoverableError(),
            session.keyExchangeRepository.queryIsAwaitingDerivedKeys().startWithItem(true),
            { isInIrrecoverableError, isAwaitingDerivedKeys ->
                getSessionStatus(isInIrrecoverableError, isAwaitingDerivedKeys)
            })
            .distinctUntilChanged()
            .subscribe { sessionStatus ->
                healthChangeListener.onConnectionHealthChanged(accessory, sessionStatus)
            }
        healthSubscriptions[accessory] = disposable
        stateSubscriptions[accessory] = stateSubscriber.subscribe(accessory, session, { accessory, attentionComponents ->
            if (attentionComponents.contains(AttentionSeekingComponent.SYSTEM_WIDE)) {
                // This event bypasses distinctUntilChanged, so it may repeat and can interleave
                // with statuses from the health stream.
                healthChangeListener.onConnectionHealthChanged(accessory, SessionStatus.UNLIKELY_TO_RECONNECT)
            }
        })
    }

    companion object {
        /**
         * Determines the session status by grabbing the latest event for two of the AccessorySession observables.
         */
        suspend fun fetchHealth(session: AccessorySession): SessionStatus {
            // A missing error value is read as no error, so the result then depends on the key
            // flag alone.
            val isInIrrecoverableError = session.keyExchangeRepository.queryIsInIrrecoverableError().latestValueOr(false)
            // If we don't have an event at this point, we'll default to a value _other_ than false so we don't incorrectly
            // infer that the session is healthy.
            val isAwaitingDerivedKeys = session.keyExchangeRepository.queryIsAwaitingDerivedKeys().latestValueOr(null)
            return getSessionStatus(isInIrrecoverableError, isAwaitingDerivedKeys)
        }

        @VisibleForTesting
        fun getSessionStatus(isInIrrecoverableError: Boolean, isAwaitingDerivedKeys: Boolean?): SessionStatus {
            // Irrecoverable error outranks everything: it yields CONNECTED_AND_UNHEALTHY whatever
            // isAwaitingDerivedKeys holds, including null.
            return if (isInIrrecoverableError) {
                SessionStatus.CONNECTED_AND_UNHEALTHY
            } else if (isAwaitingDerivedKeys == false) {
                SessionStatus.CONNECTED_AND_HEALTHY
            } else {
                SessionStatus.CREATED
            }
        }
    }
}
