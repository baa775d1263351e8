package com.amazon.wellness.insights.notifications

/**
 * NotificationHistoryStore tracks the IDs of notifications already shown, per rule ID.
 */
interface NotificationHistoryStore {
    /**
     * Retrieves the set of notification IDs already shown for the rule with the given ID
     */
    suspend fun getShownIdsForRuleId(ruleId: String): Set<String>

    /**
     * Stores an updated set of notification IDs already shown for the rule with the given ID
     */
    suspend fun setShownIdsForRuleId(ruleId: String, shownNotificationIds: Set<String>)

    /**
     * Deletes all stored notification IDs
     */
    suspend fun deleteAllShownIds()
}
