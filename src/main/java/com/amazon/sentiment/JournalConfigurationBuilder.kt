/*
 * Always returns a disabled journal configuration, ignoring both context and instanceId.
 */
package com.amazon.sentiment

import android.content.Context

class JournalConfigurationBuilder {
    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun build(
                context: Context,
                instanceId: String = ""
        ): WorkflowConfiguration.JournalConfiguration {
            return WorkflowConfiguration.JournalConfiguration.Disabled()
        }
    }
}
