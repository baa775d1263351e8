package com.amazon.wellness.connectivity.reactNative

import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.wellness.connectivity.ConnectivityShared
import com.amazon.wellness.connectivity.providers.DeferredDisposableSingleObserver
import com.amazon.wellness.connectivity.utility.accessoryRedactedName
import com.amazon.wellness.platform.logging.AxleLog
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("unused")
class ConnectivityModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext),
    CoroutineScope by CoroutineScope(Dispatchers.Main) {
        private val sessionEventListener: AccessorySessionListener = ReactNativeConnectionEmitter(reactApplicationContext)
        private val accessories: Accessories =
            reactApplicationContext.connectivityShared.getAccessories(reactApplicationContext)
        private val uiCoroutineContext: CoroutineContext = this.coroutineContext
        private val backgroundCoroutineContext: CoroutineContext = Dispatchers.Default
        private val connectivityShared: ConnectivityShared = reactApplicationContext.connectivityShared

        /**
         * onReactNativeReady marks React Native as being ready to receive communications from the
         * accessory identified by the accessoryId. If the accessory is already connected,
         * [AccessorySessionListener.onAccessorySessionConnected] is invoked for it.
         *
         * @param accessoryId serialized representation of the Accessory object.
         */
        @ReactMethod
        fun onReactNativeReady(accessoryId: ReadableMap) =
            launch(uiCoroutineContext) {
                AxleLog.debug("BluetoothConnectivity", "React Native is ready for ${accessoryRedactedName()}")
                // An accessory that cannot be deserialized ends the call silently, with no log and
                // no event.
                val accessory = deserializeAccessory(accessoryId) ?: return@launch
                val accessoryStatus = getAccessoryStatus(accessoryId)
                AxleLog.debug(
                    "BluetoothConnectivity",
                    "Accessory status is ${accessoryStatus.payloadValue} when ReactNativeReady for ${accessoryRedactedName()}"
                )
                // Only CONNECTED emits the session event. UNDEFINED and DISCONNECTED produce
                // nothing, so a later connection event has to come from elsewhere.
                if (accessoryStatus == AccessoryStatus.CONNECTED) {
                    sessionEventListener.onAccessorySessionConnected(accessory)
                }
            }

        /**
         * clearAccessoryKeys is called to clear keys for the accessory.
         *
         * @param accessoryId identifier of the accessory
         */
        @ReactMethod
        fun clearAccessoryKeys(accessoryId: ReadableMap) =
            launch(uiCoroutineContext) {
                AxleLog.debug("BluetoothConnectivity", "clearKeysForAccessory")
                // With no deserializable accessory, no keys are invalidated and nothing beyond the
                // first log is written.
                deserializeAccessory(accessoryId)?.let { accessory ->
                    AxleLog.debug("BluetoothConnectivity", "Clearing keys for accessory")
                    // Keys are cleared by address, so every key stored for that address is
                    // invalidated.
                    accessories.keyInvalidator.invalidateAllCryptoKeys(accessory.address)
                }
            }

        /**
         * connectAccessory connects to the accessory. An accessory that is already linked is handed
         * over to ODC; otherwise a session is created if needed and connected.
         *
         * @param accessoryId identifier of the accessory
         */
        @ReactMethod
        fun connectAccessory(accessoryId: ReadableMap) =
            launch(uiCoroutineContext) {
                AxleLog.debug("BluetoothConnectivity", "connectAccessory for ${accessoryRedactedName()}")
                val accessory = deserializeAccessory(accessoryId) ?: return@launch

                // The Rx Single is bridged into this coroutine through a deferred, so the lookup
                // can be awaited without blocking the main thread. If no answer arrives within 15
                // seconds, the timeout error surfaces at the await below.
                val hasDeviceGroupSubject: CompletableDeferred<Boolean> = CompletableDeferred()
                accessories
                    .deviceSupplier
                    .hasDeviceGroup(accessory.address)
                    .timeout(15, TimeUnit.SECONDS)
                    .subscribeWith(DeferredDisposableSingleObserver(hasDeviceGroupSubject))

                // Any failure, including the timeout, counts as "not linked". That falls through
                // to creating and connecting a session directly instead of handing off to ODC.
                val hasDeviceGroup =
                    try {
                        hasDeviceGroupSubject.await()
                    } catch (e: Exception) {
                        AxleLog.error(
                            "BluetoothConnectivity", "Failed to determine if accessory is known, assuming it is not", e
                        )
                        false
                    }

                // An existing session always takes priority over the linked check. ODC is used
                // only when no session exists and the accessory has a device group. Returning
                // there skips the state checks below.
                val session =
                    accessories.getSession(accessory) ?: run {
                        if (hasDeviceGroup) {
                            AxleLog.info("BluetoothConnectivity", "accessory already linked, attempting connection through ODC")
                            connectivityShared.odcDeviceSupplier.connectionDesired(accessory)
                            return@launch
                        }
                        AxleLog.debug("BluetoothConnectivity", "Creating session for ${accessoryRedactedName()}")
                        accessories.createSession(accessory)
                    }

                when {
                    session.isConnected ->
                        AxleLog.debug(
                            "BluetoothConnectivity",
                            "Session already connected for ${accessoryRedactedName()}",
                        )
                    session.isConnecting ->
                        AxleLog.debug(
                            "BluetoothConnectivity",
                            "Session connection in progress for ${accessoryRedactedName()}",
                        )
                    // An existing, idle session for a linked accessory is left untouched.
                    // connect() runs only for accessories without a device group.
                    !hasDeviceGroup -> {
                        AxleLog.debug("BluetoothConnectivity", "Connecting session for ${accessoryRedactedName()}")
                        session.connect()
                    }
                }
            }

        /**
         * disconnectAccessory is called to disconnect the accessory.
         *
         * @param accessoryId identifier of the accessory
         */
        @ReactMethod
        fun disconnectAccessory(accessoryId: ReadableMap) =
            launch(uiCoroutineContext) {
                AxleLog.debug("BluetoothConnectivity", "disconnectAccessory for ${accessoryRedactedName()}")
                // also returns the non-null session, so the elvis branch runs only when no session
                // was found, and then nothing is released.
                getAccessorySession(accessoryId).await()?.also { session ->
                    AxleLog.debug(
                        "BluetoothConnectivity",
                        "Releasing session for ${accessoryRedactedName()}"
                    )
                    session.release()
                } ?: logErrorAccessorySessionNotFound(accessoryId)
            }

        /**
         * resetConnection sends a ResetConnection message to the accessory.
         *
         * @param accessoryId identifier of the accessory
         */
        @ReactMethod
        fun resetConnection(accessoryId: ReadableMap) =
            launch(backgroundCoroutineContext) {
                AxleLog.debug("BluetoothConnectivity", "resetConnection for ${accessoryRedactedName()}")
                val session =
                    getAccessorySession(accessoryId).await() ?: run {
                        logErrorAccessorySessionNotFound(accessoryId)
                        return@launch
                    }
                val accessory = session.accessory
                val accessoryName = accessory.name
                // Failures from the reset call are logged and swallowed, so the launched job
                // completes normally either way.
                runCatching {
                    val errorCode =
                        ConnectivityShared.resetConnectionProvider.resetConnection(session)
                    AxleLog.debug(
                        "BluetoothConnectivity",
                        "Successfully sent ResetConnection message to ${accessoryRedactedName()} and received error code $errorCode",
                    )
                }.onFailure {
                    AxleLog.error(
                        "BluetoothConnectivity",
                        "Failed to send ResetConnection message to ${accessoryRedactedName()}",
                        it,
                    )
                }
            }

        /**
         * payloadValue is the text form of each status, for example "Connected" as written into
         * the log in onReactNativeReady.
         */
        enum class AccessoryStatus(val payloadValue: String) {
            UNDEFINED("Undefined"),
            CONNECTED("Connected"),
            DISCONNECTED("Disconnected")
        }
    }
