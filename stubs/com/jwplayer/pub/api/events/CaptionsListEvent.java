package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's CaptionsListEvent: what the player reports, as the stand-in player fires it. */
public class CaptionsListEvent extends Event {
  public CaptionsListEvent(JWPlayer player) {
    super(player);
  }
}
