package com.amazon.axle.vbc.react.data

import com.facebook.react.bridge.ReadableMap

/**
 * Contains the filesystem URI path for a single asset plus its duration in
 * milliseconds as used in React
 */
internal class FileSystemUriWithDuration(val fileSystemUri: String, val durationMillis: Long) {
    
    companion object {
        /**
         * Constructor helper that initializes a FileSystemUriWithDuration from a
         * {@link ReadableMap} usable in React
         *
         * @param map dictionary containing FileSystemUriWithDuration values
         * @throws IllegalArgumentException if the asset uri is missing
         */
        fun fromReact(map: ReadableMap): FileSystemUriWithDuration {
            // Only the uri is mandatory; an absent or null uri throws IllegalArgumentException.
            return FileSystemUriWithDuration(
                fileSystemUri = map.getString("fileSystemUri") ?: throw IllegalArgumentException(),
                durationMillis = if (map.hasKey("durationMillis")) map.getInt("durationMillis").toLong() else 0L
            )
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FileSystemUriWithDuration) return false

        if (fileSystemUri != other.fileSystemUri) return false
        if (durationMillis != other.durationMillis) return false

        return true
    }

    override fun hashCode(): Int {
        var result = fileSystemUri?.hashCode() ?: 0
        result = 31 * result + durationMillis.hashCode()
        return result
    }

    override fun toString(): String {
        return "FileSystemUriWithDuration(fileSystemUri=$fileSystemUri, durationMillis=$durationMillis)"
    }
}
