/*
 * Builds an Accessory from ingestion metadata. It returns null when accessoryIdentifier is null;
 * otherwise it uses RFCOMM transport and names the accessory with accessoryName.
 */
@file:JvmName("ControlNotificationsListenerKt")

package com.amazon.wellness.connectivity.listeners

import com.amazon.alexa.accessory.Accessory
import com.amazon.alexa.accessory.AccessoryTransport
import com.amazon.wellness.connectivity.fitnessData.IngestionMetadata

fun IngestionMetadata.toAccessory(): Accessory? {
    return accessoryIdentifier?.let {
        Accessory(
            it,
            AccessoryTransport.Type.RFCOMM,
            accessoryName
        )
    }
}
