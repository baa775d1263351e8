/*
 * Keeps media service assets as files under a cache directory, one file per URI at cachePath/uri,
 * and keeps a TTL per URI in the database. Lookups go through getCachedAssetAbsolutePath, which
 * touches the file's modified time. Because of that, time-based TTLs count from last use rather
 * than from download. Expiration walks every cached file, maps its path back to a URI, and removes
 * both the file and its TTL row when that TTL says it has expired.
 */
package com.amazon.wellness.platform.mediaservice

import java.util.Date

internal class MediaServiceCacheManager(private val fileSystem: MediaServiceFileSystem, private val db: MediaServiceDb) {

    val cachePath: String = fileSystem.filesPath + "/" + CACHE_PATH

    fun getCachedAssetAbsolutePath(uri: String): String {
        val path = cachePath + "/" + uri
        // isAssetInCache and removeAssetFromCache also call this method, so even an existence
        // check refreshes the timestamp that time TTLs are measured from.
        if (fileSystem.exists(path)) {
            // Mark as currently used
            fileSystem.setLastModified(path, Date().time)
        }
        return path
    }

    fun getCachedAssetBytes(uri: String): ByteArray {
        return fileSystem.readBytes(getCachedAssetAbsolutePath(uri))
    }

    fun isAssetInCache(uri: String): Boolean {
        return fileSystem.exists(getCachedAssetAbsolutePath(uri))
    }

    fun removeAssetFromCache(uri: String) {
        if (isAssetInCache(uri)) {
            fileSystem.delete(getCachedAssetAbsolutePath(uri))
            db.clearTTLForAsset(uri)
        }
    }

    /**
     * Returns true if asset will fit in cache. False otherwise.
     */
    fun fitsInCache(numBytes: Long): Boolean {
        // The current size counts every file under cachePath. For example, with 150,000,000 bytes
        // cached, a 60,000,000-byte asset gives 210,000,000, which is over CACHE_MAX_BYTES, so the
        // result is false.
        return numBytes + getCurrentCacheSizeBytes() <= CACHE_MAX_BYTES
    }

    /**
     * Removes existing asset from cache if it exists and makes a file for this URI to write
     */
    fun initializeCachedAsset(uri: String) {
        if (isAssetInCache(uri)) {
            removeAssetFromCache(uri)
        }
        fileSystem.createNewFile((getCachedAssetAbsolutePath(uri)))
    }

    fun getCurrentCacheSizeBytes(): Long {
        return getCacheFiles().map(fileSystem::fileSize).sum()
    }

    fun applyCacheExpiration(justUpdated: Boolean = false) {
        getCacheFiles().forEach { if (isExpired(it, justUpdated)) removeAssetFromCache(getMediaServiceUri(it)) }
    }

    fun clearCache() {
        getCacheFiles().forEach { removeAssetFromCache(getMediaServiceUri(it)) }
    }

    fun updateTTLForAsset(uri: String, ttl: MediaServiceTTL) {
        db.updateTTLForAsset(uri, ttl)
    }

    private fun isExpired(absolutePath: String, justUpdated: Boolean): Boolean {
        // An update TTL expires on any pass run with justUpdated set, whatever its age. A time TTL
        // compares the milliseconds since the last touch against ttl.millis. Any other TTL type
        // never expires here.
        return when (val ttl = getTTL(getMediaServiceUri(absolutePath))) {
            is MediaServiceTimeTTL -> timeSinceModified(absolutePath) > ttl.millis
            is MediaServiceUpdateTTL -> justUpdated
            else -> false
        }
    }

    private fun timeSinceModified(absolutePath: String): Long {
        return Date().time - fileSystem.lastModified(absolutePath)
    }

    private fun getTTL(mediaServiceUri: String): MediaServiceTTL {
        return db.getTTLForAsset(mediaServiceUri) ?: MediaServiceUpdateTTL() // If TTL doesn't exist, default to update TTL
    }

    private fun getMediaServiceUri(absolutePath: String): String {
        return fileSystem.relativePath(absolutePath, cachePath)
    }

    private fun getCacheFiles(): Sequence<String> {
        return fileSystem.getFilesRecursive(cachePath)
    }
}
