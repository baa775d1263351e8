/*
 * Four buffering reason values for the video player, with no attached behavior.
 */
package com.amazon.wellness.playback.axlevideoplayer

enum class AxleVideoPlayerBufferReason {
    LOADING,
    COMPLETE,
    STALLED,
    ERROR
}
