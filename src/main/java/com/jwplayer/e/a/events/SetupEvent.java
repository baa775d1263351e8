/*
 * Event object that pairs the player with its PlayerConfig. It is the argument type of
 * ConfigListener.onConfig.
 */
package com.jwplayer.e.a.events;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.events.Event;

public final class SetupEvent extends Event {

  public final PlayerConfig config;

  public SetupEvent(final JWPlayer jwPlayer, final PlayerConfig config) {
    super(jwPlayer);
    this.config = config;
  }
}
