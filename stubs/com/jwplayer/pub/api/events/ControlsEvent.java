package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's ControlsEvent: what the player reports, as the stand-in player fires it. */
public class ControlsEvent extends Event {
  public ControlsEvent(JWPlayer player) {
    super(player);
  }
}
