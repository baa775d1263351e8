package com.amazon.wellness.connectivity.configuration

import com.amazon.alexa.accessory.AccessoryAttributes

/**
 * The attributes of the app's devices that the accessory SDK reads when it opens a link. The app's
 * devices use the SDK's own link attributes, so this adds none of its own.
 */
object HealthtechAccessoryAttributes : AccessoryAttributes
