package com.amazon.wellness.connectivity

/**
 * 1024 * 1024 = 1048576 bytes; the Long type keeps larger multiples from overflowing Int.
 */
private const val ONE_MEGABYTE_IN_BYTES = 1024L * 1024
/**
 * Queue and service names are matched by string elsewhere, so renaming them breaks routing.
 */
private const val INGESTION_SERVICE_UPLOAD_QUEUE_NAME = "IngestionServiceUploadQueue"
private const val INGESTION_SERVICE_UPLOAD_RETRY_QUEUE_NAME = "IngestionServiceUploadRetryQueue"
private const val FITNESS_EVENT_ORCHESTRATOR_SERVICE_NAME = "SyncEventOrchestrator"
private const val LOCAL_COMPUTE_PERSIST_QUEUE_NAME = "LocalComputePersistQueue"
private const val FITNESS_DOWN_CHANNEL_ORCHESTRATOR_SERVICE_NAME = "FitnessDownChannelOrchestrator"
private const val ALGORITHM_COMPUTE_RESULTS_QUEUE_NAME = "AlgorithmComputeResultsQueue"
private const val DATA_PIPELINE_SERVICE_NAME = "AxleDataPipeline"
