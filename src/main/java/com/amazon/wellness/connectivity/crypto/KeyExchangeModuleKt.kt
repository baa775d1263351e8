/*
 * Holds the log tag used by the key exchange code and maps each KeyAvailabilityState to the string
 * sent to JavaScript. Both the module's promise result and the emitter's event payload use this
 * mapping.
 */
@file:JvmName("KeyExchangeModuleKt")

package com.amazon.wellness.connectivity.crypto

import androidx.annotation.VisibleForTesting
import com.amazon.alexa.accessory.repositories.crypto.KeyAvailabilityState

const val KEY_EXCHANGE_LOG_TAG = "KeyExchange"

@VisibleForTesting
internal fun KeyAvailabilityState.serializeForReact(): String =
    when (this) {
        // The when has no else branch, so adding a KeyAvailabilityState constant fails to compile
        // until it gets a string here; for example, HAS_KEYS maps to "HasKeys".
        KeyAvailabilityState.KEY_NECESSITY_UNKNOWN -> "KeyNecessityUnknown"
        KeyAvailabilityState.PENDING_KEY_EXCHANGE -> "PendingKeyExchange"
        KeyAvailabilityState.PENDING_KEY_ROTATION -> "PendingKeyRotation"
        KeyAvailabilityState.NO_KEYS_NEEDED -> "NoKeysNeeded"
        KeyAvailabilityState.HAS_KEYS -> "HasKeys"
        KeyAvailabilityState.HAS_KEYS_PENDING_USER_CONFIRMATION ->
            "HasKeysPendingUserConfirmation"

        KeyAvailabilityState.KEYS_UNAVAILABLE -> "KeysUnavailable"
    }
