package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's CaptionsChangedEvent: what the player reports, as the stand-in player fires it. */
public class CaptionsChangedEvent extends Event {
  private final int currentTrack;

  public CaptionsChangedEvent(JWPlayer player, int currentTrack) {
    super(player);
    this.currentTrack = currentTrack;
  }

  public int getCurrentTrack() {
    return currentTrack;
  }
}
