package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's RelatedOpenEvent: what the player reports, as the stand-in player fires it. */
public class RelatedOpenEvent extends Event {
  public RelatedOpenEvent(JWPlayer player) {
    super(player);
  }
}
