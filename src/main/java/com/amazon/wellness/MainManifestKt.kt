/*
 * Declares the main manifest: its initialization registers MainLifecycleHandler with the given
 * context, and it supplies MainReactNativePackage to React Native.
 */
@file:JvmName("MainManifestKt")

package com.amazon.wellness

import com.amazon.wellness.platform.lifecycle.registerAxleLifecycleHandler
import com.amazon.wellness.platform.manifest.Manifest

val mainManifest = Manifest(
    name = "mainManifest",
    initialize = { parameters, _ ->
        registerAxleLifecycleHandler(parameters.context, MainLifecycleHandler)
    },
    createReactNativePackage = { MainReactNativePackage() }
)
