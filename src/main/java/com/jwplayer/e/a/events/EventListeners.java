package com.jwplayer.e.a.events;

import com.jwplayer.pub.api.events.EventListener;

/**
 * Listeners for player events.
 */
public interface EventListeners {

  /**
   * Its callback receives a SetupEvent carrying the player config.
   */
  interface ConfigListener extends EventListener {

    void onConfig(final SetupEvent event);
  }

  /**
   * Seek range event listener.
   */
  interface SeekRangeListener extends EventListener {

    /**
     * Called with a seek range event.
     *
     * @param event The seek range event.
     */
    void onSeekRange(final SeekRangeEvent event);
  }
}
