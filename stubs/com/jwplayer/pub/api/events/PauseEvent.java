package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's PauseEvent: what the player reports, as the stand-in player fires it. */
public class PauseEvent extends Event {
  public PauseEvent(JWPlayer player) {
    super(player);
  }
}
