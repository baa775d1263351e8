package com.amazon.alexa.accessory.repositories.crypto;

/**
 * Contract for provider to fill dynamic key exchange data.
 */
public interface KeyExchangeProvider {

    /**
     * Provide key availability state for the current protocol.
     *
     * @param keyAvailabilityState key availability state.
     */
    void provideKeyAvailabilityState(KeyAvailabilityState keyAvailabilityState);

    /**
     * Provide awaiting derived key state for the protocol.
     *
     * @param isAwaitingDerivedKeys whether derived keys are awaited
     */
    void provideIsAwaitingDerivedKeys(boolean isAwaitingDerivedKeys);

    /**
     * Provide irrecoverable error state for key negotiation.
     */
    void provideIsInIrrecoverableError();
}
