package com.amazon.wellness.connectivity.fitnessData

/**
 * Store responsible for persisting the Ingestion Server metadata for the last completed ingestion upload
 */
public interface LastCompletedFitnessUploadStore {
    /**
     * Replaces the stored data with the data included in [lastCompletedFitnessUpload]
     *
     * @param accessoryIdentifier The device identifier of the device that relates to the stored data
     * @param lastCompletedFitnessUpload The data to be put into the store.
     */
    public suspend fun putLastCompletedFitnessUpload(accessoryIdentifier: String, lastCompletedFitnessUpload: CompletedFitnessUpload)
}
