package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's LevelsChangedEvent: what the player reports, as the stand-in player fires it. */
public class LevelsChangedEvent extends Event {
  private final int currentQualityIndex;

  public LevelsChangedEvent(JWPlayer player, int currentQualityIndex) {
    super(player);
    this.currentQualityIndex = currentQualityIndex;
  }

  public int getCurrentQualityIndex() {
    return currentQualityIndex;
  }
}
