/*
 * Bundles JW Player listener interfaces for playback, captions, controls, quality levels, related
 * content, ads, metadata and casting into one type. A single implementing object can then be
 * handed to the player for all of those event kinds. It declares no members of its own; every
 * callback comes from the inherited interfaces.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.jwplayer.pub.api.events.listeners.AdvertisingEvents
import com.jwplayer.pub.api.events.listeners.CastingEvents
import com.jwplayer.pub.api.events.listeners.RelatedPluginEvents
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents

/**
 * Implementers must supply the abstract methods of every listed interface, so adding one here
 * forces a change in each implementing class.
 */
interface AxleJWPlayerEventListener :
    VideoPlayerEvents.OnBufferListener,
    VideoPlayerEvents.OnCaptionsChangedListener,
    VideoPlayerEvents.OnCaptionsListListener,
    VideoPlayerEvents.OnCompleteListener,
    VideoPlayerEvents.OnControlBarVisibilityListener,
    VideoPlayerEvents.OnControlsListener,
    VideoPlayerEvents.OnErrorListener,
    VideoPlayerEvents.OnWarningListener,
    VideoPlayerEvents.OnFirstFrameListener,
    VideoPlayerEvents.OnFullscreenListener,
    VideoPlayerEvents.OnIdleListener,
    VideoPlayerEvents.OnPauseListener,
    VideoPlayerEvents.OnPlayListener,
    VideoPlayerEvents.OnPlaylistCompleteListener,
    VideoPlayerEvents.OnPlaylistItemListener,
    RelatedPluginEvents.OnRelatedOpenListener,
    RelatedPluginEvents.OnRelatedCloseListener,
    VideoPlayerEvents.OnReadyListener,
    VideoPlayerEvents.OnSeekListener,
    VideoPlayerEvents.OnSeekedListener,
    VideoPlayerEvents.OnSetupErrorListener,
    VideoPlayerEvents.OnTimeListener,
    VideoPlayerEvents.OnVisualQualityListener,
    VideoPlayerEvents.OnLevelsListener,
    VideoPlayerEvents.OnLevelsChangedListener,
    AdvertisingEvents.OnBeforePlayListener,
    AdvertisingEvents.OnBeforeCompleteListener,
    VideoPlayerEvents.OnMetaListener,
    CastingEvents.OnCastListener
