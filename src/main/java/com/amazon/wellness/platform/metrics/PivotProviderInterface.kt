package com.amazon.wellness.platform.metrics

/**
 * The PivotProviderInterface is the implementation of a PivotProvider.
 * The PivotProviderInterface defines the task execution of each provider to preprocess data and transform it into a key-value map representation.
 */
interface PivotProviderInterface {
    /**
     * Method to get a key-value pair as String
     * @return Map<String, String>
     */
    suspend fun getKeyValuePairs(): Map<String, String>?
}
