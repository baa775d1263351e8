/*
 * Packages AxleLogModule for React Native and creates it from the supplied application context.
 */
package com.amazon.wellness.platform.logging

import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage

class AxleLogPackage : ReactPackage by reactNativeModules({
    AxleLogModule(it)
})
