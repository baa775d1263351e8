package com.amazon.wellness.playback.axlevideoplayer

import com.amazon.wellness.playback.utils.EventRegistry

/**
 * The AxleVideoPlayer interface combines event registration and player actions. Use this
 * interface to interact with the AxleVideoPlayer.
 */
interface AxleVideoPlayer : EventRegistry<AxleVideoPlayerEventManifest>, AxleVideoPlayerActionProvider
