/*
 * Supplies no fitness data: availability notifications never arrive, and each data request fails
 * as soon as it is subscribed.
 */
package com.amazon.alexa.accessory.repositories.fitness;

import com.amazon.alexa.accessory.Accessory;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/** A {@link FitnessSupplier} for applications that do not support fitness data. */
public final class UnsupportedFitnessSupplier implements FitnessSupplier {
    /** {@inheritDoc} */
    @Override
    public Observable<FitnessDataAvailableNotification> observeFitnessDataAvailableNotifications(
            Accessory accessory) {
        // The returned stream never emits, completes or errors, so a subscriber simply waits and
        // receives no notifications.
        return Observable.never();
    }

    /** {@inheritDoc} */
    @Override
    public Single<FitnessDataSource> getFitnessData(Accessory accessory, byte[] sha256Checksum) {
        // Fails with UnsupportedOperationException whatever accessory or checksum is passed, so no
        // FitnessDataSource is ever produced.
        return Single.error(
                new UnsupportedOperationException(
                        "The current application does not support the accessory retrieving fitness-data."));
    }
}
