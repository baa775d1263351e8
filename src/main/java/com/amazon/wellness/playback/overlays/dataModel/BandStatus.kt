package com.amazon.wellness.playback.overlays.dataModel

/**
 * Represents Band Connection Status used for the following:
 *   <ul>
 *      <li> Toggling Band Used widget's display on Session Summary Card </li>
 *   </ul>
 *
 */

enum class BandStatus {
    /**
     * Declaration order fixes ordinals; reordering changes ordinal() and values() order.
     */
    UNKNOWN,
    DISCONNECTED,
    CONNECTED
}
