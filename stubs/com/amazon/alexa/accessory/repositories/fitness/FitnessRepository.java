// Stand-in for the accessory SDK's fitness repository of a session: what the connected device sends about fitness
// data. A test or the start example plays the device: it provides the fitness data that the next request gets, tells
// that data is available, and sends live fitness data, which the device keeps until the app has asked for live data
// and listens. Once the device has answered that it has nothing more, it answers so each later request it has no
// data for, after the request's token.
package com.amazon.alexa.accessory.repositories.fitness;

import com.amazon.alexa.accessory.AccessorySession;
import com.amazon.alexa.accessory.internal.repositories.SessionBoundRepository;
import com.amazon.alexa.accessory.io.ByteArraySource;
import com.amazon.alexa.accessory.protocol.Fitness;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.subjects.PublishSubject;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class FitnessRepository extends SessionBoundRepository {
    private final Deque<FitnessDataSource> providedData = new ArrayDeque<>();
    private final Deque<SingleEmitter<FitnessDataSource>> pendingRequests = new ArrayDeque<>();
    private final PublishSubject<FitnessDataAvailableNotification> dataAvailable = PublishSubject.create();
    private final PublishSubject<Fitness.LiveFitnessData> liveData = PublishSubject.create();
    private final PublishSubject<Fitness.StopLiveFitnessData> stopLiveData = PublishSubject.create();
    private final List<List<Integer>> startedLiveData = new CopyOnWriteArrayList<>();
    private final List<List<Integer>> stoppedLiveData = new CopyOnWriteArrayList<>();
    private final Queue<Fitness.LiveFitnessData> unsentLiveData = new ConcurrentLinkedQueue<>();
    private FitnessDataSource nothingMore;

    public FitnessRepository(AccessorySession session) {
        super(session);
    }

    /** Asks the device for the fitness data after the continuation token; answered with the next data it provides. */
    public Single<FitnessDataSource> getFitnessData(byte[] continuationToken) {
        return whileConnected(Single.<FitnessDataSource>create(emitter -> {
            synchronized (this) {
                FitnessDataSource data = providedData.poll();
                if (data == null && nothingMore != null) {
                    data = new FitnessDataSource(new ByteArraySource(new byte[0]), nothingMore.getFormat(), null,
                            continuationToken, 0);
                }
                if (data == null) {
                    pendingRequests.add(emitter);
                    return;
                }
                nothingMore = data.getExpectedByteCount() == 0 ? data : null;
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

    /** Asks the device to stream live data of these categories; the device takes the request while connected. */
    public Completable startLiveFitnessData(List<Integer> categories) {
        return whileConnected(Completable.fromAction(() -> {
            startedLiveData.add(categories);
            sendUnsentLiveFitnessData();
        }));
    }

    public Completable stopLiveFitnessData(List<Integer> categories) {
        return whileConnected(Completable.fromAction(() -> stoppedLiveData.add(categories)));
    }

    /** The categories of each start request the device took, oldest first. */
    public List<List<Integer>> getStartedLiveFitnessData() {
        return startedLiveData;
    }

    public List<List<Integer>> getStoppedLiveFitnessData() {
        return stoppedLiveData;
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
            nothingMore = data.getExpectedByteCount() == 0 ? data : null;
        }
        request.onSuccess(data);
    }

    public void notifyFitnessDataAvailable() {
        dataAvailable.onNext(FitnessDataAvailableNotification.INSTANCE);
    }

    public void provideLiveFitnessData(Fitness.LiveFitnessData data) {
        unsentLiveData.add(data);
        sendUnsentLiveFitnessData();
    }

    private void sendUnsentLiveFitnessData() {
        if (startedLiveData.isEmpty() || !liveData.hasObservers()) {
            return;
        }
        Fitness.LiveFitnessData data;
        while ((data = unsentLiveData.poll()) != null) {
            liveData.onNext(data);
        }
    }

    public void provideStopLiveFitnessData(Fitness.StopLiveFitnessData data) {
        stopLiveData.onNext(data);
    }
}
