/*
 * Sealed update type; its single case may carry no band status, defaulting to null.
 */
package com.amazon.wellness.playback.devices

import com.amazon.wellness.playback.overlays.dataModel.BandStatus

sealed class DeviceBandStatusUpdateEvent {
    data class DeviceBandStatusEvent(
        val bandStatus: BandStatus? = null
    ) : DeviceBandStatusUpdateEvent()
}
