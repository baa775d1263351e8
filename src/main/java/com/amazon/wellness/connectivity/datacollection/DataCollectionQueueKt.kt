/*
 * Shared constants for data collection: an orchestrator name, the digest algorithm name and a log
 * tag.
 */
@file:JvmName("DataCollectionQueueKt")

package com.amazon.wellness.connectivity.datacollection

const val SENSOR_DATA_ORCHESTRATOR_NAME = "SensorDataOrchestrator"

const val SHA_256_ALGORITHM_NAME = "SHA-256"

const val DATA_COLLECTION_LOG_TAG = "DataCollection"
