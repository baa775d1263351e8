package com.amazon.wellness.platform.logging

import java.util.logging.FileHandler

/**
 * Keeps track of a file handler together with the logs directory it belongs to.
 *
 * @param logsDirectory The logs directory.
 * @param handler The handler to act on.
 */
internal data class FileHandlerData(
    val logsDirectory: String,
    val handler: FileHandler
)
