package com.amazon.wellness.connectivity.datacollection

/**
 * Exception that is thrown when the [DataCollectionQueue] is unavailable
 */
class DataCollectionQueueUnavailableError : RuntimeException("The ${DataCollectionQueue.queueName} Queue is not available.")
