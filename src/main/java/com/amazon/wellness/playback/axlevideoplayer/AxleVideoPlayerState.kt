/*
 * Player states; UNAVAILABLE has no counterpart in the JW state mapping.
 */
package com.amazon.wellness.playback.axlevideoplayer

enum class AxleVideoPlayerState {
    UNAVAILABLE,
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED,
    COMPLETE,
    ERROR,
}
