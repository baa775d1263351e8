package com.amazon.wellness.featuregate.sync

/**
 * Schedules and runs syncs of feature treatments.
 */
interface FeatureGatingSyncScheduler
