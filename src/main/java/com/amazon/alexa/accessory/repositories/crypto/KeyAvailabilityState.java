package com.amazon.alexa.accessory.repositories.crypto;

/**
 * State of negotiable keys
 */
public enum KeyAvailabilityState {
    /**
     * The State when we dont know on the necessity of the keys.
     */
    KEY_NECESSITY_UNKNOWN,
    /**
     * The State when we are pending tx/rx keys which are needed
     * for feature.
     */
    PENDING_KEY_EXCHANGE,
    /**
     * The Key is pending rotation.
     */
    PENDING_KEY_ROTATION,
    /**
     * The State when we have no keys but not needed for feature.
     */
    NO_KEYS_NEEDED,
    /**
     * The State when we have keys needed for feature.
     */
    HAS_KEYS,
    /**
     * The State when we have keys but are pending user confirmation.
     */
    HAS_KEYS_PENDING_USER_CONFIRMATION,
    /**
     * The State when keys needed for feature but key exchange has failed
     * for any reason.
     */
    KEYS_UNAVAILABLE;

    /**
     *
     * @return true if keys are present or not needed.
     */
    public boolean areKeyRequirementsSatisfied() {
        // Only these two states let a feature proceed; HAS_KEYS_PENDING_USER_CONFIRMATION still
        // counts as unsatisfied.
        return this == HAS_KEYS || this == NO_KEYS_NEEDED;
    }

    /**
     * @return true unless keys are present, not needed, or unavailable.
     */
    public boolean isTransient() {
        // Terminal states are NO_KEYS_NEEDED, HAS_KEYS and KEYS_UNAVAILABLE; every other state,
        // including KEY_NECESSITY_UNKNOWN, is expected to change. A new constant counts as
        // transient unless it is added here.
        return this != NO_KEYS_NEEDED && this != HAS_KEYS && this != KEYS_UNAVAILABLE;
    }
}
