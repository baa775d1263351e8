package com.amazon.wellness.connectivity.telemetry.datacollection

import com.amazon.wellness.connectivity.queue.AsynchronousProcessor

/**
 * Asynchronous processor that uploads collected data.
 */
interface CollectedDataUploader : AsynchronousProcessor<CollectedDataUploadContext>
