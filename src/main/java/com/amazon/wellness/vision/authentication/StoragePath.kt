/*
 * Bucket, key prefix and region locating stored data, all nullable.
 */
package com.amazon.wellness.vision.authentication

import com.amazonaws.regions.Region

data class StoragePath(
    val bucket : String?,
    val keyPrefix : String?,
    val region: Region?
)
