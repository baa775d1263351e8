/*
 * Shared name constants; JvmName sets the class name that Java callers see.
 */
@file:JvmName("DataCollectionQueueKt")

package com.amazon.wellness.connectivity.telemetry.datacollection

const val SENSOR_DATA_ORCHESTRATOR_NAME = "SensorDataOrchestrator"
const val DATA_COLLECTION_LOG_TAG = "DataCollection"
const val SHA_256_ALGORITHM_NAME = "SHA-256"
