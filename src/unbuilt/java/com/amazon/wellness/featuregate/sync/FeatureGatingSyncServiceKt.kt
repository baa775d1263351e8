@file:JvmName("FeatureGatingSyncServiceKt")

package com.amazon.wellness.featuregate.sync

/**
 * Shared log tag for every file in this package.
 */
internal val TAG = FeatureGatingSyncService::class.java.simpleName
