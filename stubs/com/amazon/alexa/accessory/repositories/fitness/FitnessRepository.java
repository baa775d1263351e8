// Stand-in for the accessory SDK's fitness repository of a session: what the connected device sends about fitness
// data. A test or the start example plays the device: it provides the fitness data that the next request gets, tells
// that data is available, and sends live fitness data.
package com.amazon.alexa.accessory.repositories.fitness;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.protocol.Fitness;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.subjects.PublishSubject;
import java.util.ArrayDeque;
import java.util.Deque;

public class FitnessRepository extends SessionBoundRepository {
    private final Deque<FitnessDataSource> providedData = new ArrayDeque<>();
    private final Deque<SingleEmitter<FitnessDataSource>> pendingRequests = new ArrayDeque<>();
    private final PublishSubject<FitnessDataAvailableNotification> dataAvailable = PublishSubject.create();
    private final PublishSubject<Fitness.LiveFitnessData> liveData = PublishSubject.create();
    private final PublishSubject<Fitness.StopLiveFitnessData> stopLiveData = PublishSubject.create();

    public FitnessRepository(AccessorySession session) {
        super(session);
    }

    /** Asks the device for the fitness data after the continuation token; answered with the next data it provides. */
    public Single<FitnessDataSource> getFitnessData(byte[] continuationToken) {
        return whileConnected(Single.<FitnessDataSource>create(emitter -> {
            synchronized (this) {
                FitnessDataSource data = providedData.poll();
                if (data == null) {
                    pendingRequests.add(emitter);
                    return;
                }
                emitter.onSuccess(data);
            }
        }));
    }

    /** As getFitnessData, also telling the device when the app means to sync next. */
    public Single<FitnessDataSource> getFitnessData(byte[] continuationToken, int nextSyncIntervalMilliseconds) {
        return getFitnessData(continuationToken);
    }

    public Observable<FitnessDataAvailableNotification> observeFitnessDataAvailableNotifications() {
        return whileConnected(dataAvailable);
    }

    public Observable<Fitness.LiveFitnessData> observeLiveFitnessDataNotifications() {
        return whileConnected(liveData);
    }

    public Observable<Fitness.StopLiveFitnessData> observeStopLiveFitnessDataNotifications() {
        return whileConnected(stopLiveData);
    }

    /** The device's answer to the oldest waiting request, or to the next request if none waits. */
    public void provideFitnessData(FitnessDataSource data) {
        SingleEmitter<FitnessDataSource> request;
        synchronized (this) {
            do {
                request = pendingRequests.poll();
            } while (request != null && request.isDisposed());
            if (request == null) {
                providedData.add(data);
                return;
            }
        }
        request.onSuccess(data);
    }

    public void notifyFitnessDataAvailable() {
        dataAvailable.onNext(FitnessDataAvailableNotification.INSTANCE);
    }

    public void provideLiveFitnessData(Fitness.LiveFitnessData data) {
        liveData.onNext(data);
    }

    public void provideStopLiveFitnessData(Fitness.StopLiveFitnessData data) {
        stopLiveData.onNext(data);
    }
}
