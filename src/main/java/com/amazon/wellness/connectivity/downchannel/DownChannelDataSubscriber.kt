/*
 * Declares a processor that consumes sync-state contexts asynchronously, exposed under a tag.
 */
package com.amazon.wellness.connectivity.downchannel

import com.amazon.wellness.connectivity.queue.AsynchronousProcessor

interface DownChannelDataSubscriber : AsynchronousProcessor<DownChannelDataSubscriberContext> {
    val subscriberTag: String
}
