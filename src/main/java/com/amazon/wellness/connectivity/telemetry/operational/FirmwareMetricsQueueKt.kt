/*
 * Shared name and log tag constants, exposed to Java as static members of FirmwareMetricsQueueKt.
 */
@file:JvmName("FirmwareMetricsQueueKt")

package com.amazon.wellness.connectivity.telemetry.operational

const val FIRMWARE_TELEMETRY_ORCHESTRATOR_NAME = "FwTelemetryOrchestrator"
const val FIRMWARE_TELEMETRY_LOG_TAG = "FirmwareTelemetry"
