package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's MetaEvent: what the player reports, as the stand-in player fires it. */
public class MetaEvent extends Event {
  public MetaEvent(JWPlayer player) {
    super(player);
  }
}
