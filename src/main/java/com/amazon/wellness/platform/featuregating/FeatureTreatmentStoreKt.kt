@file:JvmName("FeatureTreatmentStoreKt")

package com.amazon.wellness.platform.featuregating

/**
 * Defines the service name that will be used by this adapter for metrics emitting purpose.
 */
const val SERVICE_NAME = "SharedPreferencesFeatureTreatmentStore"

/**
 * Namespace for storing and retrieving the data.
 */
const val FEATURE_TREATMENT_NAMESPACE =
    "com.amazon.wellness.platform.featuregating.$SERVICE_NAME"
