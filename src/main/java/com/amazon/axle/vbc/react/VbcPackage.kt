/*
 * Bundles the VBC native modules and view managers into one React package, built from two
 * helper-made delegates.
 */
package com.amazon.axle.vbc.react

import com.amazon.axle.vbc.bodymodel.BodyModelSceneViewManager
import com.amazon.axle.vbc.bodymodel.BodyModelSnapshotViewManager
import com.amazon.axle.vbc.bodymodel.slider.BodyModelSliderViewManager
import com.amazon.wellness.platform.react.ModulePackage
import com.amazon.wellness.platform.react.ViewPackage
import com.amazon.wellness.platform.react.reactNativeModules
import com.amazon.wellness.platform.react.reactViewManagers
import com.facebook.react.ReactPackage

/**
 * ModulePackage and ViewPackage are implemented by Kotlin interface delegation to the objects
 * returned by reactNativeModules and reactViewManagers, given constructor references for eight
 * modules and four view managers respectively.
 */
public class VbcPackage : ReactPackage, ModulePackage by reactNativeModules(
    ::AssetServiceModule,
    ::CloudStorageModule,
    ::PermissionModule,
    ::SoundPlayerModule,
    ::ImageNormalizationModule,
    ::VideoPlayerModule,
    ::BodyModelCacheModule,
    ::VbcDeviceCapabilitiesModule,
), ViewPackage by reactViewManagers(
    ::TwirlViewManager,
    ::BodyModelSceneViewManager,
    ::BodyModelSnapshotViewManager,
    ::BodyModelSliderViewManager,
)
