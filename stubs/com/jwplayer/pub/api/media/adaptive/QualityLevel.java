package com.jwplayer.pub.api.media.adaptive;

/** Stand-in for the player SDK's QualityLevel: one quality of an adaptive stream. */
public final class QualityLevel {
  private final int bitrate;
  private final int height;
  private final int width;
  private final String label;
  private final int playlistPosition;
  private final int trackIndex;

  public QualityLevel(
      int bitrate, int height, int width, String label, int playlistPosition, int trackIndex) {
    this.bitrate = bitrate;
    this.height = height;
    this.width = width;
    this.label = label;
    this.playlistPosition = playlistPosition;
    this.trackIndex = trackIndex;
  }

  public int getBitrate() {
    return bitrate;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

  public String getLabel() {
    return label;
  }

  public int getPlaylistPosition() {
    return playlistPosition;
  }

  public int getTrackIndex() {
    return trackIndex;
  }
}
