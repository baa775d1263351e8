package com.amazon.wellness.remoteconfiguration.types

/** Data class representing Datamart for Remote Configuration Data. */
data class Datamart(
    val blockAllUploads: Boolean? = null,
    val blockedAppBuilds: List<Any?>? = null,
)
