// Stand-in for the accessory SDK's state repository of a session: the states of the connected device by feature.
// A test or the start example provides states as the device would; a state the app sets is taken by the device and
// reported back to whoever queries that feature.
package com.amazon.alexa.accessory.repositories.state;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.protocol.StateOuterClass;
import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StateRepository extends SessionBoundRepository {
    private final Map<Integer, BehaviorSubject<StateOuterClass.State>> statesByFeature = new ConcurrentHashMap<>();

    public StateRepository(AccessorySession session) {
        super(session);
    }

    private BehaviorSubject<StateOuterClass.State> statesOf(int feature) {
        return statesByFeature.computeIfAbsent(feature, key -> BehaviorSubject.create());
    }

    /** The latest known state of the feature, then each change. */
    public Flowable<StateOuterClass.State> query(StateFeature feature) {
        return whileConnected(statesOf(feature.getId()).toFlowable(BackpressureStrategy.LATEST));
    }

    public Completable set(StateOuterClass.State state) {
        return whileConnected(Completable.fromAction(() -> provideState(state)));
    }

    public void provideState(StateOuterClass.State state) {
        statesOf(state.getFeature()).onNext(state);
    }
}
