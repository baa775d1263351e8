/*
 * Connects accessory sessions to a shared phone call handler, depending on each accessory's phone
 * calls setting. onSubscribe registers a settings listener in the background and posts messages to
 * a single actor, which handles them one at a time. The actor keeps one repository deregister
 * function per accessory in a map. The first registration starts telephony call state listening,
 * and removing the last one stops it. The function returned by onSubscribe removes the settings
 * listener and posts a disconnect message.
 */
package com.amazon.wellness.connectivity.phoneCalls

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.wellness.connectivity.Logger
import com.amazon.wellness.connectivity.ScopedLogger
import com.amazon.wellness.connectivity.listeners.Subscriber
import com.amazon.wellness.connectivity.settings.AccessorySettingsHandler
import com.amazon.wellness.io.format.settings.OptionalBoolean
import com.amazon.wellness.io.format.settings.PhoneCallsV1
import com.amazon.wellness.io.format.settings.SettingFeatureV1
import com.amazon.wellness.io.format.settings.data.Setting
import com.amazon.wellness.platform.util.exhaustive
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

private const val LOG_TAG_SCOPE_PREFIX = "PhoneStateSubscriber"

/**
 * Subscribes accessories to phone call state updates.
 */
class PhoneCallStateSubscriber(
    private val phoneCallHandler: PhoneCallHandler,
    private val accessorySettingsHandler: AccessorySettingsHandler,
    private val context: Context,
    coreLogger: Logger,
    private val buildVersionProvider: () -> Int = { Build.VERSION.SDK_INT },
    private val phoneCallStateListenerProvider: suspend () -> PhoneCallStateListener = {
        withContext(Dispatchers.Main) {
            // The default provider builds the listener inside withContext(Dispatchers.Main), so it
            // is constructed on the main thread and is given the main dispatcher for its own work.
            PhoneCallStateListener(phoneCallHandler, coreLogger, coroutineContext = Dispatchers.Main)
        }
    }
) : Subscriber {

    private val logger: ScopedLogger = ScopedLogger(coreLogger, "ConnectivityListener", "PhoneStateSubscriber")

    // Messages carry the session, because the actor keys its state by session.accessory and needs
    // session.nonHfpCallingRepository to register.
    private sealed class PhoneStateSubscriberMessage {
        data class AccessorySessionConnected(val session: AccessorySession): PhoneStateSubscriberMessage()
        data class PhoneCallsSettingChange(val session: AccessorySession, val setting: Setting<PhoneCallsV1>): PhoneStateSubscriberMessage()
        data class AccessorySessionDisconnected(val session: AccessorySession): PhoneStateSubscriberMessage()
    }

    // With Channel.UNLIMITED, send never waits on a full buffer. Only this coroutine reads or
    // writes the map and the two variables below, so they need no locking.
    private val actor: SendChannel<PhoneStateSubscriberMessage> = GlobalScope.actor<PhoneStateSubscriberMessage>(Dispatchers.Default, Channel.UNLIMITED) {
        // A non-empty map means telephony listening was set up, so isEmpty decides when to start
        // and stop it.
        val deregisterRepositoryFns = mutableMapOf<Accessory, suspend () -> Unit>()
        var telephonyManager: TelephonyManager? = null
        var phoneCallStateListener: PhoneCallStateListener? = null

        suspend fun register(session: AccessorySession) {
            // Repeated connect or enabled-setting messages for the same accessory return here, so
            // the repository is registered only once.
            if(deregisterRepositoryFns.containsKey(session.accessory)) {
                return
            }

            // The handler is called before the map is updated. For the first accessory the map is
            // therefore still empty at the check below. Storing the entry first would skip the
            // telephony setup entirely.
            val deregisterFn = phoneCallHandler.registerRepository(session.accessory, session.nonHfpCallingRepository)
            // The telephony listener is shared by all accessories and only set up for the first one
            if (deregisterRepositoryFns.isEmpty()) {
                logger.info("Registering for phone call events")
                telephonyManager =
                    context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                phoneCallStateListener = phoneCallStateListenerProvider()

                // From API level 31, listening for call state needs READ_PHONE_STATE. Without that
                // permission the listener is still created and the accessory still recorded, but
                // no call state events arrive.
                if (buildVersionProvider() >= 31) {
                    if (ContextCompat.checkSelfPermission(
                            context,
                            "android.permission.READ_PHONE_STATE"
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        telephonyManager?.listen(
                            phoneCallStateListener,
                            PhoneStateListener.LISTEN_CALL_STATE
                        )
                    }
                } else {
                    telephonyManager?.listen(
                        phoneCallStateListener,
                        PhoneStateListener.LISTEN_CALL_STATE
                    )
                }
            }

            deregisterRepositoryFns[session.accessory] = deregisterFn
        }

        suspend fun deregister(session: AccessorySession) {
            // remove returns null for an accessory that was never registered, for example one
            // whose setting was off. In that case a disconnect or a disable does nothing.
            val deregisterFn = deregisterRepositoryFns.remove(session.accessory)
                ?: return
            deregisterFn()
            if (deregisterRepositoryFns.isEmpty()) {
                logger.info("Deregistering for phone call events")
                telephonyManager?.listen(
                    phoneCallStateListener,
                    PhoneStateListener.LISTEN_NONE
                )
                // Gives the listener a final idle state with no number before it is dropped,
                // because no more telephony events will reach it.
                phoneCallStateListener?.onCallStateChanged(
                    TelephonyManager.CALL_STATE_IDLE,
                    null
                )

                // Cleared so that the next first registration gets a fresh listener.
                phoneCallStateListener = null
                telephonyManager = null
            }
        }

        for (message in channel) {
            // The when is an expression with .exhaustive applied, so it must cover every message
            // subclass. That is why the connected branch ends in else Unit.
            when (message) {
                is PhoneStateSubscriberMessage.AccessorySessionConnected -> {
                    val setting = accessorySettingsHandler.retrieveAccessorySetting<PhoneCallsV1>(
                        message.session.accessory,
                        SettingFeatureV1.PHONE_CALLS_V1
                    )
                    // Only BOOLEAN_TRUE registers. Any other stored value leaves the accessory
                    // unregistered until a setting change arrives.
                    if(setting.settingData.phoneCallsEnabled == OptionalBoolean.BOOLEAN_TRUE) {
                        register(message.session)
                    } else Unit
                }
                is PhoneStateSubscriberMessage.AccessorySessionDisconnected -> {
                    deregister(message.session)
                }
                is PhoneStateSubscriberMessage.PhoneCallsSettingChange -> {
                    if (message.setting.settingData.phoneCallsEnabled == OptionalBoolean.BOOLEAN_TRUE) {
                        register(message.session)
                    } else {
                        deregister(message.session)
                    }
                }
            }.exhaustive
        }
    }

    /**
     * Registers a phone calls setting listener that forwards changes for this accessory to the actor.
     */
    override fun onSubscribe(accessory: Accessory, session: AccessorySession): () -> Unit {
        logger.info("Subscribing Accessory for phone call updates")
        // async lets onSubscribe return at once. The deferred value is the teardown lambda built
        // below.
        val deferred = GlobalScope.async(Dispatchers.Default) {
            val removeListener = accessorySettingsHandler.registerAccessorySettingListener(
                SettingFeatureV1.PHONE_CALLS_V1
            ) { address, setting ->
                if (accessory.address == address) {
                    actor.send(PhoneStateSubscriberMessage.PhoneCallsSettingChange(session, setting))
                }
            }

            // A setting change queued ahead of this message is harmless, because register ignores
            // accessories it already holds.
            actor.send(PhoneStateSubscriberMessage.AccessorySessionConnected(session))

            suspend {
                logger.info("Unsubscribing Accessory for phone call updates")
                // The settings listener is removed before the disconnect is queued, so later
                // setting changes for this accessory are no longer forwarded.
                removeListener()
                actor.send(PhoneStateSubscriberMessage.AccessorySessionDisconnected(session))
            }
        }

        // The returned function does not suspend. It awaits the setup first, so unsubscribing
        // right after subscribing still tears down only after setup has finished.
        return {
            GlobalScope.launch(Dispatchers.Default) {
                deferred.await().invoke()
            }
        }
    }
}
