// Stand-in part of the accessory SDK: the base of a session's in-memory repositories. A query answers only while a
// device is connected to the session; without one it fails with an IOException, as a link with no device would.
package com.amazon.alexa.accessory.internal.repositories;

import com.amazon.alexa.accessory.AccessorySession;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import java.io.IOException;

public abstract class SessionBoundRepository {
    private final AccessorySession session;

    protected SessionBoundRepository(AccessorySession session) {
        this.session = session;
    }

    private IOException notConnected() {
        return new IOException("No device is connected to " + session.getAccessory().getAddress());
    }

    protected <T> Observable<T> whileConnected(Observable<T> source) {
        return Observable.defer(() -> session.isConnected() ? source : Observable.error(notConnected()));
    }

    protected <T> Flowable<T> whileConnected(Flowable<T> source) {
        return Flowable.defer(() -> session.isConnected() ? source : Flowable.error(notConnected()));
    }

    protected <T> Single<T> whileConnected(Single<T> source) {
        return Single.defer(() -> session.isConnected() ? source : Single.error(notConnected()));
    }

    protected Completable whileConnected(Completable source) {
        return Completable.defer(() -> session.isConnected() ? source : Completable.error(notConnected()));
    }
}
