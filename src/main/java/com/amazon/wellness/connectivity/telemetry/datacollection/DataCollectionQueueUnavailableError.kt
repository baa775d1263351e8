package com.amazon.wellness.connectivity.telemetry.datacollection

/**
 * Error indicating that Data Collection Queue was not available
 */
class DataCollectionQueueUnavailableError : RuntimeException("The " +
        "${DataCollectionQueue.queueName} Queue is not available.")
