package com.amazon.wellness.vision.config

import com.amazonaws.regions.Region

/**
 * Where cloud storage credentials come from and which bucket they are for.
 */
data class CloudStorageConfiguration(
    val endpoint: String,
    val bucket: String,
    val bucketRegion: Region
)
