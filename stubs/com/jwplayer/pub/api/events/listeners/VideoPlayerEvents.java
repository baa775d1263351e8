package com.jwplayer.pub.api.events.listeners;

import com.jwplayer.pub.api.events.BufferEvent;
import com.jwplayer.pub.api.events.CaptionsChangedEvent;
import com.jwplayer.pub.api.events.CaptionsListEvent;
import com.jwplayer.pub.api.events.CompleteEvent;
import com.jwplayer.pub.api.events.ControlBarVisibilityEvent;
import com.jwplayer.pub.api.events.ControlsEvent;
import com.jwplayer.pub.api.events.ErrorEvent;
import com.jwplayer.pub.api.events.EventListener;
import com.jwplayer.pub.api.events.FirstFrameEvent;
import com.jwplayer.pub.api.events.FullscreenEvent;
import com.jwplayer.pub.api.events.IdleEvent;
import com.jwplayer.pub.api.events.LevelsChangedEvent;
import com.jwplayer.pub.api.events.LevelsEvent;
import com.jwplayer.pub.api.events.MetaEvent;
import com.jwplayer.pub.api.events.PauseEvent;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistCompleteEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.ReadyEvent;
import com.jwplayer.pub.api.events.SeekEvent;
import com.jwplayer.pub.api.events.SeekedEvent;
import com.jwplayer.pub.api.events.SetupErrorEvent;
import com.jwplayer.pub.api.events.TimeEvent;
import com.jwplayer.pub.api.events.VisualQualityEvent;
import com.jwplayer.pub.api.events.WarningEvent;

/** Stand-in for the player SDK's VideoPlayerEvents: the listeners of playback events. */
public interface VideoPlayerEvents {
  interface OnBufferListener extends EventListener {
    void onBuffer(BufferEvent event);
  }

  interface OnCaptionsChangedListener extends EventListener {
    void onCaptionsChanged(CaptionsChangedEvent event);
  }

  interface OnCaptionsListListener extends EventListener {
    void onCaptionsList(CaptionsListEvent event);
  }

  interface OnCompleteListener extends EventListener {
    void onComplete(CompleteEvent event);
  }

  interface OnControlBarVisibilityListener extends EventListener {
    void onControlBarVisibilityChanged(ControlBarVisibilityEvent event);
  }

  interface OnControlsListener extends EventListener {
    void onControls(ControlsEvent event);
  }

  interface OnErrorListener extends EventListener {
    void onError(ErrorEvent event);
  }

  interface OnWarningListener extends EventListener {
    void onWarning(WarningEvent event);
  }

  interface OnFirstFrameListener extends EventListener {
    void onFirstFrame(FirstFrameEvent event);
  }

  interface OnFullscreenListener extends EventListener {
    void onFullscreen(FullscreenEvent event);
  }

  interface OnIdleListener extends EventListener {
    void onIdle(IdleEvent event);
  }

  interface OnPauseListener extends EventListener {
    void onPause(PauseEvent event);
  }

  interface OnPlayListener extends EventListener {
    void onPlay(PlayEvent event);
  }

  interface OnPlaylistCompleteListener extends EventListener {
    void onPlaylistComplete(PlaylistCompleteEvent event);
  }

  interface OnPlaylistItemListener extends EventListener {
    void onPlaylistItem(PlaylistItemEvent event);
  }

  interface OnReadyListener extends EventListener {
    void onReady(ReadyEvent event);
  }

  interface OnSeekListener extends EventListener {
    void onSeek(SeekEvent event);
  }

  interface OnSeekedListener extends EventListener {
    void onSeeked(SeekedEvent event);
  }

  interface OnSetupErrorListener extends EventListener {
    void onSetupError(SetupErrorEvent event);
  }

  interface OnTimeListener extends EventListener {
    void onTime(TimeEvent event);
  }

  interface OnVisualQualityListener extends EventListener {
    void onVisualQuality(VisualQualityEvent event);
  }

  interface OnLevelsListener extends EventListener {
    void onLevels(LevelsEvent event);
  }

  interface OnLevelsChangedListener extends EventListener {
    void onLevelsChanged(LevelsChangedEvent event);
  }

  interface OnMetaListener extends EventListener {
    void onMeta(MetaEvent event);
  }
}
