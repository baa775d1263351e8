package com.amazon.wellness.connectivity.datacollection

import com.amazon.wellness.connectivity.queue.AsynchronousProcessor

/**
 * Processes uploads of collected data.
 */
internal interface CollectedDataUploader : AsynchronousProcessor<CollectedDataUploadContext>
