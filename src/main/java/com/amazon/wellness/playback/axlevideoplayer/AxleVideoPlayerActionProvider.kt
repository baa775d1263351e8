package com.amazon.wellness.playback.axlevideoplayer

/**
 * Actions that can be performed on an AxleVideoPlayer.
 */
interface AxleVideoPlayerActionProvider {
    /**
     * Clean up the axle video player.
     */
    fun destroy();
}
