/*
 * Builds a manifest named insightsManifest whose setup block first initializes the shared insights
 * state from the supplied context, then registers a lifecycle handler that wraps that state's
 * notification history store.
 */
package com.amazon.wellness.insights.react

import com.amazon.wellness.insights.InsightsShared
import com.amazon.wellness.insights.notifications.NotificationHistoryStoreLifecycleHandler
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.manifest.Manifest

val insightsManifest =
    Manifest(
        "insightsManifest",
        { params, scope ->
            InsightsShared.initialize(params.context)
            // The store is read only after initialize has run with the same context.
            registerAxleLifecycleHandler(
                params.context,
                NotificationHistoryStoreLifecycleHandler(
                    InsightsShared.notificationHistoryStore,
                ),
            )
        },
    )
