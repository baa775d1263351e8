/*
 * Event object that carries the player it came from and a SeekRange. It is the argument type of
 * SeekRangeListener.onSeekRange.
 */
package com.jwplayer.e.a.events;

import com.jwplayer.internal.player.model.SeekRange;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.events.Event;

public final class SeekRangeEvent extends Event {

  public final SeekRange seekRange;

  public SeekRangeEvent(JWPlayer player, SeekRange seekRange) {
    super(player);
    this.seekRange = seekRange;
  }
}
