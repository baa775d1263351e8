/*
 * Records the outcome of setting a user preference, keyed by the setting's metricPrefix and the
 * chosen value. Each failure is recorded twice: once per setting and value, and once with the
 * failure reason appended. getInstance keeps the first instance created, and the context argument
 * is not stored.
 */
package com.amazon.sentiment.metrics

import android.content.Context

import com.amazon.sentiment.instrumentation.MetricFailureName
import com.amazon.sentiment.instrumentation.MetricMethod
import com.amazon.sentiment.instrumentation.Metrics
import com.amazon.sentiment.settings.UserSetting
import com.amazon.sentiment.settings.UserSettingsController

class UserSettingsMetrics(context: Context) {
    private val metricMethod: MetricMethod = MetricMethod.USER_SETTING

    companion object {
        private var instance: UserSettingsMetrics? = null

        @Synchronized
        fun getInstance(context: Context): UserSettingsMetrics {
            return instance ?: UserSettingsMetrics(context).also { instance = it }
        }
    }

    fun onUserSettingSetSuccess(userSetting: UserSetting, value: String) {
        // Example: prefix p with value on gives the postfix p_on.
        Metrics.recordSuccessWithPostfix(metricMethod, MetricFailureName.USER_SETTING_METRIC_BASE, "${userSetting.metricPrefix}_$value")
    }

    /**
     * A failure with reason R records both p_on and p_on_R, so the per-reason counts add up to the
     * plain failure count.
     */
    fun onUserSettingSetFailure(
        userSetting: UserSetting,
        value: String,
        failureReason: UserSettingsController.SettingResult.FailureReason
    ) {
        // Failure for the setting and value
        Metrics.recordFailureWithPostfix(metricMethod, MetricFailureName.USER_SETTING_METRIC_BASE, "${userSetting.metricPrefix}_$value")

        // Failure for the setting and value, broken down by failure reason
        Metrics.recordFailureWithPostfix(metricMethod, MetricFailureName.USER_SETTING_METRIC_BASE, "${userSetting.metricPrefix}_${value}_${failureReason.name}")
    }
}
