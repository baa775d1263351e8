/*
 * Exposes device discovery to React Native JavaScript under the name "DeviceDiscovery". A
 * JavaScript call passes a map, which is turned into a ReportDiscoveryInput and handed to the
 * injected DeviceDiscovery on the module's background coroutine context. The resulting output is
 * turned back into a bridge map that resolves the promise, and failures reject it through
 * wrapPromise.
 */
package com.amazon.wellness.deviceintegration.deviceinfo

import com.amazon.wellness.deviceintegration.react.getBooleanIfPresent
import com.amazon.wellness.deviceintegration.react.getReadableArrayIfPresent
import com.amazon.wellness.deviceintegration.react.getStringOrThrow
import com.amazon.wellness.deviceintegration.react.toReadableMap
import com.amazon.wellness.platform.coroutines.ScopedReactModule
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class DeviceDiscoveryModule(
    reactContext: ReactApplicationContext,
    backgroundCoroutineContext: CoroutineContext = Dispatchers.Default,
    private val deviceDiscovery: DeviceDiscovery,
) : ScopedReactModule(reactContext, backgroundCoroutineContext) {

    override fun getName(): String {
        return "DeviceDiscovery"
    }

    /**
     * Returns the Job started by wrapPromise, so errors from input conversion or from reporting
     * reject the promise instead of escaping to the bridge.
     */
    @ReactMethod
    fun reportDiscovery(inputMap: ReadableMap, promise: Promise): Job =
        wrapPromise(promise, REPORT_DISCOVERY_EXCEPTION_CODE) {
            val reportDiscoveryInput = inputMap.toReportDiscoveryInput()
            deviceDiscovery.reportDiscovery(reportDiscoveryInput).toReadableMap()
        }

    private fun ReportDiscoveryOutput.toReadableMap(): ReadableMap =
        Arguments.createMap().apply {
            // The details map goes under the shared DEVICE_DETAILS key, and a null deviceDetails
            // is passed through as null.
            putMap(DeviceDiscoveryKey.DEVICE_DETAILS, deviceDetails?.toReadableMap())
            // Null capabilities become an empty array, so JavaScript always gets an array here.
            putArray("capabilities", capabilities.orEmpty().toReadableArray())
        }

    private fun Set<String>.toReadableArray(): ReadableArray =
        Arguments.createArray().apply {
            // The qualified receiver is needed because inside apply, plain this is the new array.
            this@toReadableArray.forEach {
                pushString(it)
            }
        }

    private fun ReadableMap.toReportDiscoveryInput(): ReportDiscoveryInput {
        val namespace = getStringOrThrow("namespace")
        val identifier = getStringOrThrow("identifier")
        // A missing capabilities array gives an empty set, and repeated entries collapse into one.
        val capabilities = getReadableArrayIfPresent("capabilities")?.toCapabilities() ?: emptySet()
        val debug = getBooleanIfPresent("debug") ?: false
        return ReportDiscoveryInput(namespace, identifier, capabilities, debug)
    }

    /**
     * Elements are not checked to be strings, so a non-string entry only fails later, when it is
     * read as a String.
     */
    @Suppress("UNCHECKED_CAST")
    private fun ReadableArray.toCapabilities(): Set<String> =
        toArrayList().toSet() as Set<String>

    internal object DeviceDiscoveryKey {
        const val DEVICE_DETAILS = "deviceDetails"
    }

    companion object {
        private const val REPORT_DISCOVERY_EXCEPTION_CODE = "ReportDiscoveryException"
    }
}
