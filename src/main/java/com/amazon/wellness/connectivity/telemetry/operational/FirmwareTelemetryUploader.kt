package com.amazon.wellness.connectivity.telemetry.operational

import com.amazon.wellness.connectivity.queue.AsynchronousProcessor

/**
 * Processor which will process uploading of firmware telemetry data.
 *
 * @see [FirmwareTelemetryUploadQueueProcessorFactory]
 */
public interface FirmwareTelemetryUploader : AsynchronousProcessor<FirmwareTelemetryUploadContext>
