package com.amazon.alexa.accessory.repositories.fitness;

import com.amazon.alexa.accessory.Accessory;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

/**
 * The FitnessSupplier defines a set of features that may be used to request fitness data from source
 * accessories.
 */
public interface FitnessSupplier {
    /**
     * Returns an observable stream that can be used to observe {@link
     * FitnessDataAvailableNotification notifications} indicating that an {@link Accessory} has new
     * fitness data available.
     *
     * @param accessory the accessory for which to observe fitness data availability notifications.
     * @return the observable stream of notifications.
     */
    Observable<FitnessDataAvailableNotification> observeFitnessDataAvailableNotifications(
            Accessory accessory);

    /**
     * Returns a single that must be subscribed to either attempt to resume the retrieval of an
     * existing fitness data blob or to start a new attempt for the specified accessory.
     * The single will complete either successfully with a source to recover the blob or an error if
     * the operation fails or is not possible.
     *
     * @param accessory the accessory from which to retrieve the blob.
     * @param sha256Checksum the sha256Checksum identifying the data blob to retrieve.
     */
    Single<FitnessDataSource> getFitnessData(Accessory accessory, byte[] sha256Checksum);
}
