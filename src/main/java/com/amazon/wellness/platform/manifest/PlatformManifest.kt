/*
 * Sets up logging, remote configuration, analytics, lifecycle handling and notifications in a
 * fixed sequence when the manifest's first lambda runs, and starts two of the steps on the
 * supplied coroutine scope so they do not block the rest.
 */
package com.amazon.wellness.platform.manifest

import android.util.Log

import com.amazon.wellness.platform.analytics.AnalyticsActor
import com.amazon.wellness.platform.analytics.initializePinpoint
import com.amazon.wellness.platform.analytics.requireInitialization
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.coroutines.provideInstrumentationContext
import com.amazon.wellness.platform.lifecycle.AppState
import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.notifications.NotificationsShared
import com.amazon.wellness.platform.remoteconfiguration.RemoteConfiguration

import kotlinx.coroutines.async

/*
 * Initializes the platform components directly from the initialization parameters and provides
 * the platform's ReactPackage.
 */
val platformManifest =
    Manifest("platformManifest", { initializationParameters, coroutineScope ->
        AxleLog.init(initializationParameters.context.filesDir.path, Log::println)
        // The created instance is discarded, so only the work done by its constructor takes effect
        // here.
        RemoteConfiguration(initializationParameters.context)
        initializePinpoint(initializationParameters.context)
        // Runs right after initializePinpoint, and passes requireInitialization as a function
        // reference rather than calling it here.
        AnalyticsActor.init(initializationParameters.context, Authentication(initializationParameters.context), ::requireInitialization)
        registerAxleLifecycleHandler(initializationParameters.context, PlatformLifecycleHandler)
        // The returned Deferred is not kept, so the calls below go ahead without waiting for
        // AppState.initialize to finish.
        coroutineScope.async {
            AppState.initialize()
        }
        // Runs synchronously and may complete before AppState.initialize does.
        NotificationsShared.initialize(initializationParameters.context, initializationParameters.mainActivityIntentFactory)
        coroutineScope.async {
            provideInstrumentationContext(initializationParameters.context)
        }
    }, {
    // This returns the ReactPackage
    PlatformPackage()
})
