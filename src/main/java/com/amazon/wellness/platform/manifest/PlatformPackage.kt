/*
 * Exposes native modules and one view manager to React Native. The bridge calls
 * createNativeModules and createViewManagers with its ReactApplicationContext, and each call
 * builds new instances. The notifications module reads its helper and settings from
 * NotificationsShared, which the platformManifest setup initializes.
 */
package com.amazon.wellness.platform.manifest

import android.view.View

import com.amazon.wellness.platform.analytics.AnalyticsModule
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.auth.AuthenticationNativeModule
import com.amazon.wellness.platform.cantilever.CantileverCookieManagerModule
import com.amazon.wellness.platform.externallinking.ExternalLinkingModule
import com.amazon.wellness.platform.lifecycle.NativeLifecycleModule
import com.amazon.wellness.platform.location.LocationNativeModule
import com.amazon.wellness.platform.mediaservice.MediaServiceClient
import com.amazon.wellness.platform.mediaservice.MediaServiceNativeModule
import com.amazon.wellness.platform.messagebus.MessageBusModule
import com.amazon.wellness.platform.network.AxleNetworkModule
import com.amazon.wellness.platform.notifications.NotificationsModule
import com.amazon.wellness.platform.notifications.NotificationsShared
import com.amazon.wellness.platform.notifications.ReactNativeNotificationsTranslator
import com.amazon.wellness.platform.react.CanaryModule
import com.amazon.wellness.platform.remoteconfiguration.RemoteConfiguration
import com.amazon.wellness.platform.remoteconfiguration.RemoteConfigurationNativeModule
import com.amazon.wellness.platform.screen.KeepScreenAliveViewManager
import com.amazon.wellness.platform.storereview.StoreReviewHelper
import com.amazon.wellness.platform.storereview.StoreReviewModule
import com.amazon.wellness.platform.weblab.AxleWeblabModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * Holds no fields, so nothing is shared between calls other than the NotificationsShared objects
 * passed to NotificationsModule.
 */
class PlatformPackage : ReactPackage {
    /**
     * Returns fourteen modules. Authentication and RemoteConfiguration are built again here from
     * reactContext, separately from the instances the manifest creates from its initialization
     * context. MediaServiceClient and StoreReviewHelper are also created per call, and each goes
     * only to its own module.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(
            AnalyticsModule(reactContext),
            AuthenticationNativeModule(reactContext, Authentication(reactContext)),
            AxleNetworkModule(reactContext),
            ExternalLinkingModule(reactContext),
            RemoteConfigurationNativeModule(reactContext, RemoteConfiguration(reactContext)),
            NativeLifecycleModule(reactContext),
            CantileverCookieManagerModule(reactContext),
            AxleWeblabModule(reactContext),
            LocationNativeModule(reactContext),
            MediaServiceNativeModule(reactContext, MediaServiceClient(reactContext)),
            NotificationsModule(
                reactContext,
                NotificationsShared.notificationsHelper,
                NotificationsShared.notificationsSettings,
                ReactNativeNotificationsTranslator
            ),
            CanaryModule(reactContext),
            StoreReviewModule(reactContext, StoreReviewHelper(reactContext)),
            MessageBusModule(reactContext)
        )
    }

    /**
     * Only KeepScreenAliveViewManager is returned. The list is typed as ViewManager<View, out
     * ReactShadowNode<*>> to match the ReactPackage signature.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<View, out ReactShadowNode<*>>> {
        return listOf(
            KeepScreenAliveViewManager()
        )
    }
}
