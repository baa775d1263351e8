/*
 * Names a module with two optional hooks, null when absent: initialization given a coroutine
 * scope, and React Native package creation.
 */
package com.amazon.wellness.platform.manifest

import com.facebook.react.ReactPackage
import kotlinx.coroutines.CoroutineScope

data class Manifest(
    val name: String,
    val initialize: ((InitializationParameters, CoroutineScope) -> Unit)? = null,
    val createReactNativePackage: ((ReactNativePackageParameters) -> ReactPackage)? = null,
)
