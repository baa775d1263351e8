/*
 * Sets a 200,000,000-byte cache cap and the cache directory name.
 */
package com.amazon.wellness.platform.mediaservice

private const val TAG = "MediaServiceCacheManager"
internal const val CACHE_MAX_BYTES = 200_000_000
internal const val CACHE_PATH = "mediaservicecache"
