package com.amazon.wellness.connectivity.configuration

/**
 * A generic exception that indicates that no Ingestion service endpoint can be found
 */
class IngestionEndpointConfigurationException(message: String, cause: Throwable? = null):
    RuntimeException(message, cause)
