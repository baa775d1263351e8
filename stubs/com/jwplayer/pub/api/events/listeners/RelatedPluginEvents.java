package com.jwplayer.pub.api.events.listeners;

import com.jwplayer.pub.api.events.EventListener;
import com.jwplayer.pub.api.events.RelatedCloseEvent;
import com.jwplayer.pub.api.events.RelatedOpenEvent;

/** Stand-in for the player SDK's RelatedPluginEvents: the related-content overlay listeners. */
public interface RelatedPluginEvents {
  interface OnRelatedOpenListener extends EventListener {
    void onRelatedOpen(RelatedOpenEvent event);
  }

  interface OnRelatedCloseListener extends EventListener {
    void onRelatedClose(RelatedCloseEvent event);
  }
}
