/*
 * Declares the hook called when an accessory's session is subscribed to; it returns a function
 * shaped like Cancel.
 */
package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessorySession

/**
 * Undoes a subscription when called.
 */
typealias Cancel = () -> Unit

interface Subscriber {

    fun onSubscribe(accessory: Accessory, session: AccessorySession): () -> Unit
}
