package com.amazon.wellness.connectivity.fitnessData

/**
 * The Ingestion Uploader is responsible to publish the fitness data stored in the queue to ingestion server.
 */
public interface IngestionUploader {
    /**
     * Uploads a batch of encoded fitness data to the ingestion service.
     *
     * @param reason : the context initiating the upload, either a sync or a retry
     * @param batch : a batch of encoded fitness data
     * @return the status of the upload
     */
    public suspend fun upload(
        reason: UploaderContext,
        batch: List<DownloaderQueueOutput.EncodedIngestionData>
    ): UploadStatus
}
