/*
 * Serves media service assets from the local file cache and downloads them on a miss. Each request
 * first strips one leading slash from the URI. getFromCacheOrFetch then returns the cached path,
 * or runs the fetch path: resolve an HTTPS URL, check the remote size against the cache cap,
 * create an empty cache file, and download into it. The requested TTL is stored only after the
 * asset is available, so a fetch that throws stores no TTL.
 */
package com.amazon.wellness.platform.mediaservice

import android.content.Context
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.logging.AxleLog

/**
 * Each collaborator defaults to an instance built from the context; passing one in replaces the
 * file system, database or network side.
 */
internal class MediaServiceClientHelper(
    private val context: Context,
    private val cacheManager: MediaServiceCacheManager =
        MediaServiceCacheManager(
                            MediaServiceFileSystem(context),
                            MediaServiceDb(context)
        ),
    private val fetcher: MediaServiceRemoteFetcher =
        MediaServiceRemoteFetcher(context, Authentication(context))
) {

    suspend fun getCachedAssetPath(mediaServiceUri: String, timeToLive: MediaServiceTTL): String {
        // Normalizing makes "/a/b" and "a/b" share one cache file and one TTL entry.
        val uri = normalizeMediaServiceUri(mediaServiceUri)
        AxleLog.debug("MediaServiceClientHelper", "Uri requested: $uri")
        val assetAbsolutePath = getFromCacheOrFetch(uri)
        cacheManager.updateTTLForAsset(uri, timeToLive)
        return assetAbsolutePath
    }

    suspend fun getAssetBytes(mediaServiceUri: String, timeToLive: MediaServiceTTL): ByteArray {
        val uri = normalizeMediaServiceUri(mediaServiceUri)
        AxleLog.debug("MediaServiceClientHelper", "Uri requested as bytes: $uri")
        // The returned path is ignored; this call only ensures the file is on disk, and the bytes
        // are then read back from that file.
        getFromCacheOrFetch(uri)
        val assetBytes = cacheManager.getCachedAssetBytes(uri)
        cacheManager.updateTTLForAsset(uri, timeToLive)
        return assetBytes
    }

    fun clearCachedAsset(mediaServiceUri: String) {
        val uri = normalizeMediaServiceUri(mediaServiceUri)
        AxleLog.debug("MediaServiceClientHelper", "Clearing uri: $uri")
        cacheManager.removeAssetFromCache(uri)
    }

    fun applyCacheExpiration() {
        cacheManager.applyCacheExpiration(wasUpdated())
    }

    internal suspend fun getFromCacheOrFetch(uri: String): String {
        return when {
            cacheManager.isAssetInCache(uri) -> {
                AxleLog.debug("MediaServiceClientHelper", "Found uri in cache: $uri.")
                cacheManager.getCachedAssetAbsolutePath(uri)
            }
            else -> {
                AxleLog.debug("MediaServiceClientHelper", "Did not find uri in cache: $uri, fetching.")
                fetchAssetFromMediaService(uri)
            }
        }
    }

    internal suspend fun fetchAssetFromMediaService(uri: String): String {
        val httpsUrl = fetcher.getHttpsUrl(uri)
        AxleLog.debug("MediaServiceClientHelper", "Current cache size: ${cacheManager.getCurrentCacheSizeBytes()}")
        val assetSize = fetcher.getAssetSize(httpsUrl)
        AxleLog.debug("MediaServiceClientHelper", "Requested asset size: $assetSize")
        // An oversized asset fails with CacheOverflowed before anything is written, and no
        // existing entries are evicted to make room.
        if (!cacheManager.fitsInCache(assetSize)) {
            AxleLog.error("MediaServiceClientHelper", "Requested asset does not fit in available cache space.")
            throw MediaServiceException.CacheOverflowed("Requested asset does not fit in available cache space.")
        }
        // Any old file for this URI is deleted and its TTL cleared before a new empty file is
        // created, so the download writes into a fresh file.
        cacheManager.initializeCachedAsset(uri)
        val cachedAssetPath = cacheManager.getCachedAssetAbsolutePath(uri)
        fetcher.downloadAsset(httpsUrl, cachedAssetPath)
        return cachedAssetPath
    }

    private fun normalizeMediaServiceUri(mediaServiceUri: String): String {
        return mediaServiceUri.removePrefix("/")
    }

    private fun wasUpdated(): Boolean {
        return true
    }
}
