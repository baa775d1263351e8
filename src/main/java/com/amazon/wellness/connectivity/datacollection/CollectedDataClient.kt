package com.amazon.wellness.connectivity.datacollection

/**
 * Implementations take the request as given and do not read storage themselves, so a retry after
 * process death resends the same persisted content.
 */
internal interface CollectedDataClient {
    /**
     * Asynchronously attempts to issue a put for the given collected data
     * @param [request] the request to send over the wire. This should be populated using data that comes from persistent storage,
     * to ensure consistency after process death
     * @return the [PutResult] of the put operation, if succeeded
     * @throws [DataCollectionException.ClientException] error with an operation with corresponding service
     * @throws [DataCollectionException.ServiceException] error from the microservice
     */
    @Throws(DataCollectionException.ClientException::class, DataCollectionException.ServiceException::class)
    suspend fun putCollectedData(request: Request.PutRequest): PutResult
}
