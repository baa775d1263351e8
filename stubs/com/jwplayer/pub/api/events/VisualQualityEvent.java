package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's VisualQualityEvent: what the player reports, as the stand-in player fires it. */
public class VisualQualityEvent extends Event {
  private final com.jwplayer.pub.api.media.adaptive.QualityLevel qualityLevel;
  private final String mode;
  private final String reason;

  public VisualQualityEvent(JWPlayer player, com.jwplayer.pub.api.media.adaptive.QualityLevel qualityLevel, String mode, String reason) {
    super(player);
    this.qualityLevel = qualityLevel;
    this.mode = mode;
    this.reason = reason;
  }

  public com.jwplayer.pub.api.media.adaptive.QualityLevel getQualityLevel() {
    return qualityLevel;
  }

  public String getMode() {
    return mode;
  }

  public String getReason() {
    return reason;
  }
}
