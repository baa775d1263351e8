package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's PlayEvent: what the player reports, as the stand-in player fires it. */
public class PlayEvent extends Event {
  public PlayEvent(JWPlayer player) {
    super(player);
  }
}
