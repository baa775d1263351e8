package com.amazon.wellness.aiw.cloudStorage

/**
 * An implementation of this interface can be used to receive updates on task outcomes.
 */
interface CloudStorageCallback {

    /**
     * Event is thrown when task has successfully completed.
     *
     * @param status - Status of task outcome
     * @param uploadKey - Storage object name including directory paths
     * @param objectSize - Size of object uploaded
     */
    abstract fun onCloudSuccess(status: CloudStorageStatus, uploadKey: String, objectSize: Long)

    /**
     * Event is thrown when task has failed.
     *
     * @param status - Status of task outcome
     * @param message - Contextual message for failure
     * @param error - Cause of the failure
     */
    abstract fun onCloudError(status: CloudStorageStatus, message: String, error: Throwable)
}
