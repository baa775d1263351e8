package com.amazon.wellness.playback.axlevideoplayer

import java.time.Duration
import kotlinx.coroutines.Deferred

/**
 * Actions that can be performed on an AxleVideoPlayer.
 */
interface AxleVideoPlayerActionProvider {
    fun play()

    fun pause()

    fun stop()

    fun getPositionAsync(): Deferred<Duration?>

    fun getStateAsync(): Deferred<AxleVideoPlayerState>

    /**
     * Clean up the axle video player.
     */
    fun destroy();
}
