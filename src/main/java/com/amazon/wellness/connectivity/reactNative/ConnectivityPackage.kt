/*
 * Registers the connectivity bridge modules with React Native. Each lambda in the delegate builds
 * one native module from a ReactApplicationContext, drawing its collaborators from the
 * ConnectivityShared and AlexaShared singletons. createNativeModules and createViewManagers both
 * forward to that ReactPackageModuleUnion, so the set of modules is defined only by the lambda
 * list.
 */
package com.amazon.wellness.connectivity.reactNative

import android.app.Application
import android.view.View
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.alexa.AlexaShared
import com.amazon.wellness.connectivity.deviceAccess.DeviceAccessModule
import com.amazon.wellness.connectivity.deviceinfo.capabilities.DeviceCapabilitiesModule
import com.amazon.wellness.connectivity.metrics.concordance.ConcordanceMonitorModule
import com.amazon.wellness.connectivity.notificationListener.NotificationListenerPermissionsModule
import com.amazon.wellness.connectivity.settings.AccessorySettingsModule
import com.amazon.wellness.connectivity.crypto.KeyExchangeModule
import com.amazon.wellness.connectivity.sync.SyncManager
import com.amazon.wellness.connectivity.sync.SyncOrchestratorModule
import com.amazon.wellness.platform.react.ReactPackageModuleUnion
import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.fasterxml.jackson.databind.ObjectMapper

class ConnectivityPackage(private val application: Application) : ReactPackage {
    /**
     * Ten module factories are listed, and each receives the context and returns one module.
     */
    private val delegate: ReactPackageModuleUnion = reactNativeModules(
        { context ->
            ConnectivityShared.connectivityLogger.debug(
                BLUETOOTH_CONNECTIVITY,
                "Initializing ConnectivityPackage",
            )
            // Built with the public constructor, which supplies the default coroutine contexts,
            // promise resolver, SDK-level supplier and clock. Each ConnectivityModule gets its own
            // ObjectMapper.
            ConnectivityModule(
                reactContext = context,
                objectMapper = ObjectMapper(),
                diagnosticsListener = ConnectivityShared.diagnosticsListener,
                scannerEventListener = ConnectivityShared.scannerEventListener,
                sessionEventListener = ConnectivityShared.sessionEventListener,
                linkEventListener = ConnectivityShared.linkEventListener,
                accessories = ConnectivityShared.accessories,
                connectivityManager = ConnectivityShared.connectivityManager,
                eventEmitter = ConnectivityShared.eventEmitter,
                liveFitnessDataController = ConnectivityShared.liveFitnessDataController,
                liveFitnessSupport = ConnectivityShared.liveFitnessSupport,
                accessoryStateHandler = ConnectivityShared.accessoryStateHandler,
            )
        },
        { context -> LastInteractionModule(context, ConnectivityShared.connectivityManager.lastInteractionStore) },
        { context -> AlexaDataFreshnessModule(context, AlexaShared.alexaStateStoreDeferred) },
        { context ->
            AccessorySettingsModule(
                context,
                ObjectMapper(),
                ConnectivityShared.accessorySettingsHandler,
            )
        },
        { context ->
            ConcordanceMonitorModule(
                context,
                ConnectivityShared.connectivityConcordanceMonitor,
            )
        },
        { context ->
            DeviceCapabilitiesModule(
                context,
                ConnectivityShared.deviceCapabilityStore,
                ConnectivityShared.connectivityLogger,
            )
        },
        { context ->
            NotificationListenerPermissionsModule(
                context,
                ConnectivityShared.notificationListenerPermissionsSupplier,
                ConnectivityShared.connectivityLogger,
            )
        },
        { context ->
            KeyExchangeModule(
                context,
                ConnectivityShared.keyAvailabilityStateSubscriber,
                ConnectivityShared.accessories,
                ConnectivityShared.connectivityLogger,
            )
        },
        { context ->
            DeviceAccessModule(
                context,
                ConnectivityShared.deviceAccessAPIClient,
                ConnectivityShared.metrics,
                ConnectivityShared.connectivityLogger,
            )
        },
        { context ->
            SyncOrchestratorModule(
                context,
                { SyncManager.getSyncOrchestrator() },
                ConnectivityShared.connectivityLogger,
            )
        },
    )

    /**
     * Forwards to the union, which builds one module per factory in the list above.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        delegate.createNativeModules(reactContext)

    /**
     * View managers also come from the union, as the list above holds only native module
     * factories.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, ReactShadowNode<*>>> =
        delegate.createViewManagers(reactContext)
}
