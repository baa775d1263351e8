/*
 * Tracks AVS accessory sessions in a process-wide singleton and passes their lifecycle events to
 * subscribed handlers. Assigning accessories registers a session listener on the new value. Each
 * listener callback updates a per-accessory record in accessoryMap, then notifies every handler.
 * Connect and disconnect notifications fire only when the stored isConnected flag changes, so
 * repeated events are dropped. A handler that subscribes late misses events already delivered.
 */
package com.amazon.sentiment.connectivity

import com.amazon.alexa.accessory.Accessories
import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession
import com.amazon.alexa.accessory.AccessorySessionListener
import com.amazon.sentiment.instrumentation.Logger

/**
 * Providing access to the base AVS accessory interface and recording connection events.
 */
object AccessoriesProvider {
    var accessories: Accessories? = null
        set(value) {
            field = value
            Logger.d("AccessoriesProvider", "accessories set")
            // Assigning null adds no listener and leaves accessoryMap unchanged.
            value?.addSessionListener(object : AccessorySessionListener() {
                override fun onAccessorySessionCreated(accessory: Accessory) {
                    Logger.d("AccessoriesProvider", "onAccessorySessionCreated: $accessory")
                    // If the current accessories returns no session, no record is made, and the
                    // later connect, disconnect and release events for that accessory are ignored.
                    accessories?.getSession(accessory)?.let { session ->
                        accessoryMap[accessory] = AccessoryData(session, false)
                        sessionHandlers.forEach { it.onCreated(accessory, session) }
                    }
                }

                override fun onAccessorySessionConnected(accessory: Accessory) {
                    Logger.d("AccessoriesProvider", "onAccessorySessionConnected: $accessory")
                    // Connect events for accessories without a live record are ignored.
                    accessoryMap[accessory]?.let {
                        if (!it.isConnected) {
                            it.isConnected = true
                            sessionHandlers.forEach { handler ->
                                handler.onConnected(accessory, it.session)
                            }
                        }
                    }
                }

                override fun onAccessorySessionDisconnected(accessory: Accessory) {
                    Logger.d("AccessoriesProvider", "onAccessorySessionDisconnected: $accessory")
                    accessoryMap[accessory]?.let {
                        if (it.isConnected) {
                            it.isConnected = false
                            sessionHandlers.forEach { handler ->
                                handler.onDisconnected(accessory, it.session)
                            }
                        }
                    }
                }

                override fun onAccessorySessionReleased(accessory: Accessory) {
                    Logger.d("AccessoriesProvider", "onAccessorySessionReleased: $accessory")
                    accessoryMap[accessory]?.let {
                        sessionHandlers.forEach { handler ->
                            handler.onReleased(accessory, it.session)
                        }
                        // Stores null rather than removing the key, so getSession returns null and
                        // getOnlyAccessory's filterValues skips the accessory.
                        accessoryMap[accessory] = null
                    }
                }
            })
        }

    fun subscribe(handler: SessionHandler) {
        sessionHandlers.add(handler)
    }

    interface SessionHandler {
        fun onCreated(accessory: Accessory, session: AccessorySession)
        fun onConnected(accessory: Accessory, session: AccessorySession)
        fun onDisconnected(accessory: Accessory, session: AccessorySession)
        fun onReleased(accessory: Accessory, session: AccessorySession)
    }

    fun getSession(accessory: Accessory) = accessoryMap[accessory]?.session

    /**
     * Counts live records whether or not they are connected. For example, one released accessory
     * and one created accessory give a size of 1, so the created one is returned. Zero or several
     * live records return null.
     */
    fun getOnlyAccessory(): Accessory? {
        val accessories = accessoryMap.filterValues { it != null }
        if (accessories.size != 1) {
            Logger.e("AccessoriesProvider", "getOnlyAccessory() called with ${accessories.size} connected accessories")
            return null
        }
        return accessories.entries.first().key
    }

    /**
     * A set, so subscribing the same handler twice still notifies it only once per event.
     */
    private val sessionHandlers = mutableSetOf<SessionHandler>()

    private data class AccessoryData(
        val session: AccessorySession,
        var isConnected: Boolean = false
    )
    /**
     * A null value marks an accessory whose session was released.
     */
    private val accessoryMap = mutableMapOf<Accessory, AccessoryData?>()
}
