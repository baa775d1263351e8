package com.longtailvideo.jwplayer.freewheel.ui;

/**
 * Stand-in for the player SDK's FwPlaybackView, the FreeWheel ad playback view whose listener
 * classes (FwPlaybackView$2 and the others) the app ships; the stand-in plays no ads.
 */
public class FwPlaybackView {}
