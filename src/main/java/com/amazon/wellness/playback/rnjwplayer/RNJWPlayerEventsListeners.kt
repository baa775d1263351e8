/*
 * Declares two fixed sets of JW Player event types. supportedEvents holds 29 entries, from
 * playback, seeking and buffering to captions, quality levels, errors and casting.
 * fullscreenSupportedEvents holds just the related-content open and close events.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.jwplayer.pub.api.events.EventType

internal val supportedEvents = arrayOf<EventType>(
    EventType.FIRST_FRAME,
    EventType.READY,
    EventType.SEEK,
    EventType.SEEKED,
    EventType.BUFFER,
    EventType.IDLE,
    EventType.TIME,
    EventType.PAUSE,
    EventType.PLAYLIST_ITEM,
    EventType.RELATED_OPEN,
    EventType.RELATED_CLOSE,
    EventType.PLAY,
    EventType.COMPLETE,
    EventType.PLAYLIST_COMPLETE,
    EventType.BEFORE_PLAY,
    EventType.BEFORE_COMPLETE,
    EventType.CAPTIONS_CHANGED,
    EventType.CAPTIONS_LIST,
    EventType.CONTROLBAR_VISIBILITY,
    EventType.CONTROLS,
    EventType.FULLSCREEN,
    EventType.SETUP_ERROR,
    EventType.ERROR,
    EventType.WARNING,
    EventType.VISUAL_QUALITY,
    EventType.LEVELS,
    EventType.META,
    EventType.LEVELS_CHANGED,
    EventType.CAST,
)

/**
 * Both entries also appear in supportedEvents, so this set is a subset of that list.
 */
internal val fullscreenSupportedEvents = arrayOf<EventType>(
    EventType.RELATED_OPEN,
    EventType.RELATED_CLOSE,
)
