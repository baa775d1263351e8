package com.amazon.wellness.remoteconfiguration.types

/** Data class representing FitnessIngestionService for Remote Configuration Data. */
data class FitnessIngestionService(
    val endpoint: String? = null,
)
