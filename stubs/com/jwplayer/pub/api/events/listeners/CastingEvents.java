package com.jwplayer.pub.api.events.listeners;

import com.jwplayer.pub.api.events.CastEvent;
import com.jwplayer.pub.api.events.EventListener;

/** Stand-in for the player SDK's CastingEvents: the cast listener. */
public interface CastingEvents {
  interface OnCastListener extends EventListener {
    void onCast(CastEvent event);
  }
}
