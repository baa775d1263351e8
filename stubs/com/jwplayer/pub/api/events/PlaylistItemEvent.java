package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;

/** Stand-in for the player SDK's PlaylistItemEvent: what the player reports, as the stand-in player fires it. */
public class PlaylistItemEvent extends Event {
  private final int index;
  private final com.jwplayer.pub.api.media.playlists.PlaylistItem playlistItem;

  public PlaylistItemEvent(JWPlayer player, int index, com.jwplayer.pub.api.media.playlists.PlaylistItem playlistItem) {
    super(player);
    this.index = index;
    this.playlistItem = playlistItem;
  }

  public int getIndex() {
    return index;
  }

  public com.jwplayer.pub.api.media.playlists.PlaylistItem getPlaylistItem() {
    return playlistItem;
  }
}
