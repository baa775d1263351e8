/*
 * Records, per rule id, which notification ids have already been shown, in one private
 * SharedPreferences file where each rule id is a key. Each operation is wrapped in
 * metrics.decorate under its own name and runs on defaultDispatcher, so reads and synchronous
 * commits stay off the caller's thread.
 */
package com.amazon.wellness.insights.notifications

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.defaultDispatcher
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.withContext
import com.amazon.wellness.platform.metrics.MetricOptions
import com.amazon.wellness.platform.metrics.ServiceMetrics
import com.amazon.wellness.platform.metrics.createServiceMetrics
import com.amazon.wellness.platform.metrics.decorate

/** Implements [NotificationHistoryStore] via [SharedPreferences]. */
public class SharedPreferencesNotificationHistoryStore(
    context: Context,
    private val metrics: ServiceMetrics =
        context.createServiceMetrics(
            serviceName = "SharedPreferencesInsightsNotificationHistoryStore",
            options = MetricOptions(recordMetrics = true),
        ),
) : NotificationHistoryStore {
    /**
     * A single file holds every rule's entry, so deleteAllShownIds wipes the history for all rules
     * at once.
     */
    internal val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(
            "com.amazon.wellness.insights.notifications.SharedPreferencesNotificationHistoryStore",
            Context.MODE_PRIVATE,
        )

    @SuppressLint("ApplySharedPref") // Changes are committed synchronously on the default dispatcher.
    override suspend fun setShownIdsForRuleId(
        ruleId: String,
        shownNotificationIds: Set<String>,
    ) {
        metrics.decorate("setShownIdsForRuleId") {
            withContext(defaultDispatcher) {
                // putStringSet replaces any earlier set for this rule; it does not merge with it.
                sharedPreferences.edit()
                    .putStringSet(ruleId, shownNotificationIds)
                    .commit()
            }
        }
    }

    override suspend fun getShownIdsForRuleId(ruleId: String): Set<String> =
        metrics.decorate("getShownIdsForRuleId") {
            withContext(defaultDispatcher) {
                // An unknown rule id yields an empty set; the elvis also covers a null platform
                // result.
                sharedPreferences.getStringSet(ruleId, emptySet()) ?: emptySet()
            }
        }

    override suspend fun deleteAllShownIds() {
        metrics.decorate("deleteAllShownIds") {
            withContext(defaultDispatcher) {
                // clear() removes every rule id key in this file.
                sharedPreferences.edit().clear().commit()
            }
        }
    }
}
