/*
 * Declares a file-private constant holding the JSON media type.
 */
package com.amazon.wellness.aiw.algoOrchestration.algoIngestion

private const val UPLOAD_DATA_TYPE = "application/json";
