/*
 * Groups the related-plugin open and close listeners into one type.
 */
package com.amazon.wellness.playback.rnjwplayer

import com.jwplayer.pub.api.events.listeners.RelatedPluginEvents

interface AxleJWPlayerFullscreenEventListener: RelatedPluginEvents.OnRelatedOpenListener, RelatedPluginEvents.OnRelatedCloseListener
