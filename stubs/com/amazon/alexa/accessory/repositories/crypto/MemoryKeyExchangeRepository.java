// Stand-in for the accessory SDK's in-memory key exchange repository: the key state of the connected device, as a
// test or the start example provides it through KeyExchangeProvider. Key negotiation is not in error until one is
// provided; whether derived keys are awaited is unknown until provided.
package com.amazon.alexa.accessory.repositories.crypto;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.ReplaySubject;

public final class MemoryKeyExchangeRepository implements KeyExchangeRepository, KeyExchangeProvider {
    private final BehaviorSubject<KeyAvailabilityState> keyAvailabilityState = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> awaitingDerivedKeys = BehaviorSubject.create();
    private final ReplaySubject<Boolean> irrecoverableError = ReplaySubject.createWithSize(1);

    public MemoryKeyExchangeRepository() {
        irrecoverableError.onNext(false);
    }

    @Override
    public Observable<KeyAvailabilityState> queryKeyAvailabilityState() {
        return keyAvailabilityState;
    }

    @Override
    public ReplaySubject<Boolean> queryIsInIrrecoverableError() {
        return irrecoverableError;
    }

    @Override
    public Observable<Boolean> queryIsAwaitingDerivedKeys() {
        return awaitingDerivedKeys;
    }

    @Override
    public void provideKeyAvailabilityState(KeyAvailabilityState state) {
        keyAvailabilityState.onNext(state);
    }

    @Override
    public void provideIsAwaitingDerivedKeys(boolean isAwaitingDerivedKeys) {
        awaitingDerivedKeys.onNext(isAwaitingDerivedKeys);
    }

    @Override
    public void provideIsInIrrecoverableError() {
        irrecoverableError.onNext(true);
    }
}
