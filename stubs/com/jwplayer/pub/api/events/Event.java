package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's Event: the base of what a player reports to its listeners. */
public class Event {
  private final JWPlayer player;

  public Event(JWPlayer player) {
    this.player = player;
  }

  public JWPlayer getPlayer() {
    return player;
  }
}
