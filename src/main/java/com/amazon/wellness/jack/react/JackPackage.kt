/*
 * Registers this feature's native modules and camera view managers with React Native. Both lists
 * live in delegates that are built when the package is created. The two ReactPackage overrides
 * hand the React context to the matching delegate and return whatever it builds.
 */
package com.amazon.wellness.jack.react

import com.amazon.wellness.jack.camera.cameraManager.CameraManager
import com.amazon.wellness.jack.camera.cameraManager.RecordingCameraComponentManager
import com.amazon.wellness.jack.camera.cameraManager.StreamingCameraComponentManager
import com.amazon.wellness.jack.react.chunkProcess.ChunkUploaderModule
import com.amazon.wellness.jack.react.persondetection.PersonDetectionModule
import com.amazon.wellness.platform.react.ModulePackage
import com.amazon.wellness.platform.react.ViewPackage
import com.amazon.wellness.platform.react.reactNativeModules
import com.amazon.wellness.platform.react.reactViewManagers
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class JackPackage : ReactPackage, ModulePackage, ViewPackage {
    /**
     * Five native modules are given as constructor references, and createNativeModules asks this
     * delegate for instances built from the React context.
     */
    private val moduleDelegate = reactNativeModules(
        ::NativeUtils,
        ::ChunkUploaderModule,
        ::CameraManager,
        ::PersonDetectionModule,
        ::JackCloudStorage,
    )

    /**
     * The two camera view managers are given as factory lambdas because their constructors take no
     * context, unlike the modules above.
     */
    private val viewDelegate = reactViewManagers(
        { StreamingCameraComponentManager() },
        { RecordingCameraComponentManager() },
    )

    /**
     * Both overrides only forward to the delegates, so adding a module or a view manager means
     * editing the lists above, not these methods.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        moduleDelegate.createNativeModules(reactContext)

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, out ReactShadowNode<*>>> =
        viewDelegate.createViewManagers(reactContext)
}
