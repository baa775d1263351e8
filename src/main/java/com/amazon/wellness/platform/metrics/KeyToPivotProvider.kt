package com.amazon.wellness.platform.metrics

/**
 * KeyToPivotProvider maps a pivot key to the [PivotProviderInterface] used to fetch its value.
 *
 * @param key The key which should correspond to a pivot name and whose value needs to be fetched
 * from the required provider
 * @param provider Pivot Provider which should be used to get the key's value from.
 */
data class KeyToPivotProvider(val key: String, val provider: PivotProviderInterface, val isKeyDynamic: Boolean = false)
