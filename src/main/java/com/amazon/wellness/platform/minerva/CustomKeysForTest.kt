/*
 * Collects custom Minerva keys in five mutable maps split by value type: string, double, long,
 * boolean and Date timestamp. Each type has an add and remove pair that acts only on its own map,
 * and the maps are public vars, so callers can also read or replace them directly.
 */
package com.amazon.wellness.platform.minerva

import java.util.Date

class CustomKeysForTest : CustomKeysForMinerva {
    // Add string type attributes
    var stringKeys: MutableMap<String, String> = mutableMapOf()

    fun addStringKey(key: String, value: String) {
        // Adding an existing key replaces its value; each map holds one value per key.
        stringKeys[key] = value
    }

    fun removeStringKey(key: String) {
        // Removing a key that is absent leaves the map unchanged.
        stringKeys.remove(key)
    }

    // add double type attributes
    var doubleKeys: MutableMap<String, Double> = mutableMapOf()

    fun addDoubleKey(key: String, value: Double) {
        doubleKeys[key] = value
    }

    fun removeDoubleKey(key: String) {
        doubleKeys.remove(key)
    }

    // add long type attributes
    var longKeys: MutableMap<String, Long> = mutableMapOf()

    fun addLongKey(key: String, value: Long) {
        longKeys[key] = value
    }

    fun removeLongKey(key: String) {
        longKeys.remove(key)
    }

    // add boolean type attributes
    var booleanKeys: MutableMap<String, Boolean> = mutableMapOf()

    fun addBooleanKey(key: String, value: Boolean) {
        booleanKeys[key] = value
    }

    fun removeBooleanKey(key: String) {
        booleanKeys.remove(key)
    }

    // add Date type attributes
    var timestampKeys: MutableMap<String, Date> = mutableMapOf()

    fun addTimestampKey(key: String, value: Date) {
        timestampKeys[key] = value
    }

    fun removeTimestampKey(key: String) {
        timestampKeys.remove(key)
    }
}
