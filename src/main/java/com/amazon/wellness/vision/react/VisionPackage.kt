package com.amazon.wellness.vision.react

import com.amazon.wellness.jack.react.JackSoundPlayerModule
import com.amazon.wellness.jack.staticData.StaticDataManager
import com.amazon.wellness.platform.react.ModulePackage
import com.amazon.wellness.platform.react.ViewPackage
import com.amazon.wellness.platform.react.reactNativeModules
import com.amazon.wellness.platform.react.reactViewManagers
import com.facebook.react.ReactPackage

/**
 * Registers the vision experience's modules that the camera package does not: its sound player and
 * its static texts and constants.
 */
class VisionPackage : ReactPackage, ModulePackage by reactNativeModules(
    ::JackSoundPlayerModule,
    ::StaticDataManager,
), ViewPackage by reactViewManagers()
