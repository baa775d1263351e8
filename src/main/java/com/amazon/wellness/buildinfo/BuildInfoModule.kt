/*
 * Exposes app build details and device properties to React Native JavaScript as constants, along
 * with two bridge methods. getConstants gathers its values from BuildInfo.current(),
 * android.os.Build, the context's package name and DeviceDataStore. The build number it reports
 * comes from getBuildNumber, which JavaScript can also call directly. isStoreBuildInstalled runs
 * on the module's coroutine scope, backed by Dispatchers.Default, and settles a promise with
 * whether the package named STORE_BUILD_PACKAGE is installed.
 */
package com.amazon.wellness.buildinfo

import android.content.pm.PackageManager
import android.os.Build

import com.amazon.identity.auth.device.api.DeviceDataStore
import com.amazon.wellness.platform.buildinfo.BuildInfo
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.amazon.wellness.platform.react.asyncPromise
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class BuildInfoModule(
  val reactContext : ReactApplicationContext,
  val packageManager: PackageManager = reactContext.packageManager
) : ScopedReactModule(reactContext, Dispatchers.Default) {

  override fun getName() = MODULE_NAME

  /**
   * The map is built anew on each call, and every getter-backed entry re-reads its source. The
   * build number is the Long from getBuildNumber, converted to a string.
   */
  override fun getConstants() = mapOf(
      APP_BUILD_TYPE to buildType,
      DEBUG_BUILD to false,
      PACKAGE_NAME to reactContext.packageName,
      APP_VERSION_CODE to versionString,
      DEVICE_NAME to Build.DEVICE,
      DEVICE_MODEL to Build.MODEL,
      MANUFACTURER to Build.MANUFACTURER,
      APP_BUILD_NUMBER to getBuildNumber().toString(),
      DEVICE_SERIAL_NUMBER to dsn,
      OS_VERSION to Build.VERSION.RELEASE
  )

  val versionString get() = BuildInfo.current().versionName

  @ReactMethod
  fun getBuildNumber(): Long = BuildInfo.current().versionCode.toLong()

  val buildType get() =  BuildInfo.current().getBuildType()

  val dsn: String get() = DeviceDataStore.getInstance(reactContext).getValue(Dsn)

  @ReactMethod
  fun isStoreBuildInstalled(promise: Promise): Job = asyncPromise(promise) {
    // getPackageInfo with flags 0 serves only as an existence check. Success yields true, and
    // NameNotFoundException, thrown when the package is absent, yields false.
    try {
      packageManager.getPackageInfo(STORE_BUILD_PACKAGE, 0)
      true
    } catch (e: PackageManager.NameNotFoundException) {
      false
    }
  }

  companion object {
    const val MODULE_NAME = "BuildInfo"
    const val APP_BUILD_TYPE = "APP_BUILD_TYPE"
    const val DEBUG_BUILD = "DEBUG_BUILD"
    const val APP_BUILD_NUMBER = "APP_BUILD_NUMBER"
    const val APP_VERSION_CODE = "APP_VERSION_CODE"
    const val PACKAGE_NAME = "PACKAGE_NAME"
    const val STORE_BUILD_PACKAGE = "com.amazon.healthtech.malibu"
    const val DEVICE_MODEL = "DEVICE_MODEL"
    const val DEVICE_NAME = "DEVICE_NAME"
    const val MANUFACTURER = "MANUFACTURER"
    const val OS_VERSION = "OS_VERSION"
    const val Dsn = "Device Serial Number"
    const val DEVICE_SERIAL_NUMBER = "DEVICE_SERIAL_NUMBER"
  }
}
