package com.amazon.sentiment.shim

import com.amazon.sentiment.hds.HdsUploadQueueManager
import com.amazon.sentiment.shim.assetDeliveryService.AssetDeliveryServiceNativeModule
import com.amazon.sentiment.shim.utils.VBMFileSystem
import com.amazon.wellness.platform.react.ModulePackage
import com.amazon.wellness.platform.react.ViewPackage
import com.amazon.wellness.platform.react.reactNativeModules
import com.amazon.wellness.platform.react.reactViewManagers
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Our ReactPackage. It registers the sentiment Native Modules and View Managers.
 */
class SentimentPackage : ReactPackage, ModulePackage, ViewPackage {

    /**
     * Each entry is a constructor reference taking the ReactApplicationContext, so a new module is
     * created from the context passed to createNativeModules.
     */
    private val moduleDelegate = reactNativeModules(
        ::AssetDeliveryServiceNativeModule,
        ::SentimentModule,
        ::EnrollmentModule,
        ::SessionDataManagerModule,
        ::DataTransformsModule,
        ::HdsUploadQueueManager,
        ::UserDataEraserModule,
        ::UserSettingsModule,
        ::AudioPlaybackModule,
        ::CalendarModule,
        ::VBMFileSystem
    )

    /**
     * LiveSentimentViewManager is built from the context, while the other two managers are built
     * by lambdas that take no arguments.
     */
    private val viewDelegate = reactViewManagers(
        ::LiveSentimentViewManager,
        { EmotionPatternViewManager() },
        { KeepScreenOnViewManager() }
    )

    /**
     * Native Modules includes the entry points to our calls from our JavaScript
     */
    override fun createNativeModules(reactContext: ReactApplicationContext) =
        moduleDelegate.createNativeModules(reactContext)

    /**
     * View Managers provide the native views used by our JavaScript
     */
    override fun createViewManagers(reactContext: ReactApplicationContext) =
        viewDelegate.createViewManagers(reactContext)
}
