package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's CastEvent: what the player reports, as the stand-in player fires it. */
public class CastEvent extends Event {
  public CastEvent(JWPlayer player) {
    super(player);
  }
}
