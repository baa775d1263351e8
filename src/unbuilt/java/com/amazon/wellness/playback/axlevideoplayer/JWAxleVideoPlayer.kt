package com.amazon.wellness.playback.axlevideoplayer

import com.jwplayer.pub.api.events.EventType

/**
 * Event types to subscribe for; each must match a listener interface implemented by the event
 * listener.
 */
val JWAxleVideoPlayerJWSupportedEvents = arrayOf(
    EventType.READY,
    EventType.FIRST_FRAME,
    EventType.SEEK,
    EventType.SEEKED,
    EventType.BUFFER,
    EventType.IDLE,
    EventType.TIME,
    EventType.PAUSE,
    EventType.PLAYLIST_ITEM,
    EventType.PLAY,
    EventType.COMPLETE,
    EventType.PLAYLIST_COMPLETE,
    EventType.BEFORE_PLAY,
    EventType.BEFORE_COMPLETE,
    EventType.CAPTIONS_CHANGED,
    EventType.CAPTIONS_LIST,
    EventType.CONTROLBAR_VISIBILITY,
    EventType.FULLSCREEN,
    EventType.SETUP_ERROR,
    EventType.ERROR,
    EventType.WARNING
)
