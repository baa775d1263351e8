package com.amazon.wellness.connectivity.kota

/**
 * Downloader Exception is thrown to indicate error in download operation.
 */

class KotaDownloaderException(message: String) : Throwable(message)
