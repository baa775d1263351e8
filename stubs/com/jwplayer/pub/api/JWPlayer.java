package com.jwplayer.pub.api;

import androidx.lifecycle.ViewModel;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.EventListener;
import com.jwplayer.pub.api.events.EventType;
import com.jwplayer.pub.api.fullscreen.FullscreenHandler;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import java.util.List;

/**
 * Stand-in for the player SDK's JWPlayer: the player that a JWPlayerView holds. The stand-in
 * (com.jwplayer.pub.view.JWPlayerView) plays no media; it keeps its configuration, state, position
 * and rate and reports each change to the listeners as the SDK's events.
 */
public interface JWPlayer {
  void setup(PlayerConfig config);

  PlayerConfig getConfig();

  List<PlaylistItem> getPlaylist();

  void play();

  void pause();

  void stop();

  void seek(double position);

  double getPosition();

  PlayerState getState();

  double getPlaybackRate();

  void setPlaybackRate(double rate);

  void setFullscreen(boolean fullscreen, boolean allowRotation);

  void setFullscreenHandler(FullscreenHandler handler);

  void setControls(boolean controls);

  void allowBackgroundAudio(boolean allow);

  void addListeners(EventListener listener, EventType... types);

  void removeListeners(EventListener listener, EventType... types);

  ViewModel getViewModelForUiGroup(UiGroup group);
}
