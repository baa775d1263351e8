/*
 * Gathers the JW Player listener interfaces this adapter handles into one type, so a single object
 * can be passed to addListeners and removeListeners for every entry of
 * jwAxleVideoPlayerJWSupportedEvents. The before-play and before-complete listeners come from
 * AdvertisingEvents; the rest come from VideoPlayerEvents. Each interface here must match an event
 * type in that array.
 */
package com.amazon.wellness.playback.axlevideoplayer

import com.jwplayer.pub.api.events.listeners.AdvertisingEvents
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents

interface JWAxleVideoPlayerEventListener:
    VideoPlayerEvents.OnReadyListener,
    VideoPlayerEvents.OnFirstFrameListener,
    VideoPlayerEvents.OnSeekListener,
    VideoPlayerEvents.OnSeekedListener,
    VideoPlayerEvents.OnBufferListener,
    VideoPlayerEvents.OnIdleListener,
    VideoPlayerEvents.OnTimeListener,
    VideoPlayerEvents.OnPauseListener,
    VideoPlayerEvents.OnPlaylistItemListener,
    VideoPlayerEvents.OnPlayListener,
    VideoPlayerEvents.OnCompleteListener,
    VideoPlayerEvents.OnPlaylistCompleteListener, // When last item in a playlist completes
    AdvertisingEvents.OnBeforePlayListener,
    AdvertisingEvents.OnBeforeCompleteListener,
    VideoPlayerEvents.OnCaptionsChangedListener,
    VideoPlayerEvents.OnCaptionsListListener,
    VideoPlayerEvents.OnControlBarVisibilityListener,
    VideoPlayerEvents.OnFullscreenListener,
    VideoPlayerEvents.OnSetupErrorListener,
    VideoPlayerEvents.OnErrorListener,
    VideoPlayerEvents.OnWarningListener
