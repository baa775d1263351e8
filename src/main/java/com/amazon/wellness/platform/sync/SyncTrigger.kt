package com.amazon.wellness.platform.sync

/**
 * A sync trigger type.
 */
enum class SyncTrigger(val triggerName: String) {
    BACKGROUND("Background"),
    APP_SCHEDULED_BACKGROUND("AppScheduledBackground"),
    APP_FOREGROUND("AppForeground"),
    USER_INITIATED_IN_APP("UserInitiatedInApp"),
    USER_INITIATED_ON_ACCESSORY("UserInitiatedOnAccessory");

    companion object {
        /**
         * Built once from triggerName; names must stay unique or later entries overwrite earlier
         * ones.
         */
        private val reverseMap = values().associateBy { it.triggerName }

        /** Gets a sync trigger for the associated [triggerName] */
        fun from(triggerName: String): SyncTrigger? {
            // Returns null for an unknown name instead of throwing.
            return reverseMap[triggerName]
        }
    }
}
