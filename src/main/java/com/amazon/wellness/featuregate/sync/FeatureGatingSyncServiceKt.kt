@file:JvmName("FeatureGatingSyncServiceKt")

package com.amazon.wellness.featuregate.sync

/**
 * Log tag of the sync service.
 */
internal val SYNC_SERVICE_TAG = FeatureGatingSyncService::class.java.simpleName
