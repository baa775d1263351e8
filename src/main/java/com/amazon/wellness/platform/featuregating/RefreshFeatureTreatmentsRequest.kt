/*
 * Holds a set of feature names to refresh, with duplicates collapsed.
 */
package com.amazon.wellness.platform.featuregating

data class RefreshFeatureTreatmentsRequest(val featureNames: Set<String>)
