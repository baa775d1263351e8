/*
 * Holds a raw battery level and its scale; level divided by scale gives the charge fraction.
 */
package com.amazon.wellness.deviceinfo

data class BatteryInfo(val level: Int, val scale: Int)
