package com.amazon.wellness.platform.featuregating

import com.amazon.wellness.platform.logging.AxleLog

/**
 * Refreshes background refresh for expiring features
 *
 * @param featureTreatmentBatchResult feature treatments which contain any expired features
 */
internal suspend fun AxleFeatureGatingClient.refreshExpiredFeatures(
    featureTreatmentBatchResult: FeatureTreatmentBatchResult
) {
    // Any result other than SuccessWithProblems fails the cast; the exception is logged and no
    // refresh happens.
    try {
        val expiredFeatures =
            (featureTreatmentBatchResult as FeatureTreatmentBatchResult.SuccessWithProblems).response.expiredFeatures
        retrieveTreatmentsFromServiceOrDefault(expiredFeatures)
    } catch (e: Exception) {
        AxleLog.info("FeatureGatingClient", "Background refresh post retrieveFeatureTreatments failed\n${e.stackTrace}")
    }
}
