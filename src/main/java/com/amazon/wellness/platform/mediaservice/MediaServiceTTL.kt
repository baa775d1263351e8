package com.amazon.wellness.platform.mediaservice

/**
 * Represents a time to live (TTL) for assets in the media service.
 */
sealed class MediaServiceTTL {
}
