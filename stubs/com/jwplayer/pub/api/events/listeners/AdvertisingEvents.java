package com.jwplayer.pub.api.events.listeners;

import com.jwplayer.pub.api.events.BeforeCompleteEvent;
import com.jwplayer.pub.api.events.BeforePlayEvent;
import com.jwplayer.pub.api.events.EventListener;

/** Stand-in for the player SDK's AdvertisingEvents: the listeners around playback start and end. */
public interface AdvertisingEvents {
  interface OnBeforePlayListener extends EventListener {
    void onBeforePlay(BeforePlayEvent event);
  }

  interface OnBeforeCompleteListener extends EventListener {
    void onBeforeComplete(BeforeCompleteEvent event);
  }
}
