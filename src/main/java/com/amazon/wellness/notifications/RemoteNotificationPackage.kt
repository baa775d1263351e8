/*
 * Exposes the remote notification module to React Native, built per React context with the shared
 * push registration store.
 */
package com.amazon.wellness.notifications

import com.amazon.wellness.platform.react.reactNativeModules
import com.facebook.react.ReactPackage

/**
 * [ReactPackage] implementation for remote notifications functionality
 */
class RemoteNotificationPackage : ReactPackage by reactNativeModules({
    RemoteNotificationModule(it, RemoteNotificationShared.pushRegistrationStore)
})
