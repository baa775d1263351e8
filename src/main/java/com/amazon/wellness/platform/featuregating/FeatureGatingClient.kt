package com.amazon.wellness.platform.featuregating

/**
 * Suspend calls may hit the network and report failures as FeatureGatingClientException.
 */
interface FeatureGatingClient {
    @Deprecated("This call is no longer necessary.")
    suspend fun canInvokeServiceCall(): Boolean

    /**
     *  @param request containing feature sets to be set on FeatureGating service
     *
     *  @throws FeatureGatingClientException if the feature gating service call fails
     * */
    suspend fun refreshFeatureTreatments(request: RefreshFeatureTreatmentsRequest)

    /**
     *  @param request Batch request containing features to retrieve
     *
     *  @return batch featureTreatment Result containing treatment for requested features
     *  @throws [FeatureGatingClientException] if network call to Service errors
     * */
    suspend fun retrieveFeatureTreatments(request: FeatureTreatmentBatchRequest): FeatureTreatmentBatchResult

    /**
     * @return service opaque context
     * @throws [FeatureGatingClientException.ServiceOpaqueContextRetrievalException]
     * */
    @Throws(FeatureGatingClientException.ServiceOpaqueContextRetrievalException::class)
    suspend fun getServiceOpaqueContext(): String

    /**
     * The listener is registered for the given feature names and receives batch results.
     */
    fun addFeatureTreatmentUpdateListener(listener : ((FeatureTreatmentBatchResult) -> Unit), features: Set<String>)

    /**
     * Takes the same function reference that was added.
     */
    fun removeFeatureTreatmentUpdateListener(listener : ((FeatureTreatmentBatchResult) -> Unit))
}
