/*
 * Lists the gated connectivity features, each with a name string, a default treatment and the
 * treatments that count as enabled. from maps a name back to its constant.
 */
package com.amazon.wellness.connectivity.featureGating

enum class ConnectivityFeature (
    val featureName: String,
    val defaultTreatment: ConnectivityFeatureTreatment,
    val enabledTreatmentList: List<ConnectivityFeatureTreatment>
) {
    DOWN_CHANNEL_SYNC_SCHEDULE(
        featureName = "DownChannelSyncSchedule",
        defaultTreatment = ConnectivityFeatureTreatment.C,
        enabledTreatmentList = listOf(ConnectivityFeatureTreatment.T1)
    ),
    TWENTY_FOUR_HOUR_CLOCK_SUPPORT(
        featureName = "24HourClockSupport",
        defaultTreatment = ConnectivityFeatureTreatment.T1,
        enabledTreatmentList = listOf(ConnectivityFeatureTreatment.T1)
    )
    ;

    companion object {
        private val reverseMap = ConnectivityFeature.values().associateBy(ConnectivityFeature::featureName)
        /**
         * Returns null for any name without an exact match, e.g. "24hourclocksupport" differs in
         * case.
         */
        fun from(featureName: String) = reverseMap[featureName]
    }
}
