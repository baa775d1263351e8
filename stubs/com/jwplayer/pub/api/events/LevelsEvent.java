package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's LevelsEvent: what the player reports, as the stand-in player fires it. */
public class LevelsEvent extends Event {
  private final java.util.List<com.jwplayer.pub.api.media.adaptive.QualityLevel> levels;
  private final int currentQualityIndex;

  public LevelsEvent(JWPlayer player, java.util.List<com.jwplayer.pub.api.media.adaptive.QualityLevel> levels, int currentQualityIndex) {
    super(player);
    this.levels = levels;
    this.currentQualityIndex = currentQualityIndex;
  }

  public java.util.List<com.jwplayer.pub.api.media.adaptive.QualityLevel> getLevels() {
    return levels;
  }

  public int getCurrentQualityIndex() {
    return currentQualityIndex;
  }
}
