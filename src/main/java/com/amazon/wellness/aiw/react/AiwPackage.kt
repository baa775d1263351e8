/*
 * Registers this library with React Native: one view manager for the camera component, plus the
 * native modules JavaScript can call. Before building the modules, createNativeModules installs
 * logger adapters on the camera component manager and the algorithm logger. Those loggers are
 * therefore set whenever the module list is created.
 */
package com.amazon.wellness.aiw.react

import com.amazon.vf.camera.cameraManager.CameraComponentManager
import com.amazon.vf.camera.cameraManager.CameraManager
import com.amazon.wellness.aiw.algoOrchestration.AiwAlgoOrchestration
import com.amazon.wellness.aiw.algoOrchestration.AiwBenchmarkModel
import com.amazon.wellness.aiw.algoOrchestration.AlgoLoggerAdapter
import com.amazon.wellness.aiw.assetDownloader.AssetDownloaderNative
import com.amazon.wellness.aiw.deviceOrientationManager.DeviceOrientationManager
import com.amazon.wellness.aiw.nativeEvents.AiwNativeEventEmitter
import com.amazon.wellness.aiw.react.utils.AiwCameraUtils
import com.amazon.wellness.aiw.react.utils.AiwFileSystem
import com.amazon.wellness.aiw.react.utils.NativeAiwUtils
import com.amazon.wellness.aiw.utils.CameraLoggerAdapter
import com.amazon.wellness.aiwAlgorithms.logger.AlgoLogger
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.SimpleViewManager

class AiwPackage : ReactPackage {
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<SimpleViewManager<*>> {
        return listOf(CameraComponentManager()) as MutableList<SimpleViewManager<*>>
    }

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {

        // Runs on every call, so each creation of the module list sets these loggers again.
        CameraComponentManager.moduleLogger = CameraLoggerAdapter()
        AlgoLogger.setLogger(AlgoLoggerAdapter())

        // JavaScript reaches each module by the name its getName returns, not by its place in this
        // list.
        return listOf(
            NativeInfoReactModule(reactContext),
            AiwFileSystem(reactContext),
            AiwAlgoOrchestration(reactContext),
            NativeAiwUtils(reactContext),
            AiwCameraUtils(reactContext),
            CameraManager(reactContext),
            AssetDownloaderNative(reactContext),
            AiwNativeEventEmitter(reactContext),
            DeviceOrientationManager(reactContext),
            AiwCloudStorageV2(reactContext),
            AiwBenchmarkModel(reactContext)
        ) as MutableList<NativeModule>
    }
}
