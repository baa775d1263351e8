package com.amazon.wellness.playback.overlays.dataModel

/**
 * Represents Current Battery Status used for the following:
 *   <ul>
 *      <li> Determining whether to show Device Battery Critical Warning overlay </li>
 *   </ul>
 */

enum class BatteryStatus {
    /**
     * Declared from NORMAL to VERY_LOW; reordering changes ordinals and values().
     */
    NORMAL,
    LOW,
    VERY_LOW
}
