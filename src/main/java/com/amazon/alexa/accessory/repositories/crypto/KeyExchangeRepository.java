package com.amazon.alexa.accessory.repositories.crypto;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.ReplaySubject;

/**
 * The {@link KeyExchangeRepository} is responsible for repository to
 * retrieve {@link KeyAvailabilityState}, its transience and necessity.
 */
public interface KeyExchangeRepository {

    /**
     * Fetches the {@link KeyAvailabilityState} for the current protocol.
     *
     * @return KeyAvailabilityState value
     */
    Observable<KeyAvailabilityState> queryKeyAvailabilityState();

    /**
     *
     * @return ReplaySubject for irrecoverable error flag
     */
    ReplaySubject<Boolean> queryIsInIrrecoverableError();

    /**
     * Queries readiness for key derivation
     *
     * @return Observable boolean for readiness for key derivation
     */
    Observable<Boolean> queryIsAwaitingDerivedKeys();
}
