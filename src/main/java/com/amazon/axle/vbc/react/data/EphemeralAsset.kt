package com.amazon.axle.vbc.react.data

import com.facebook.react.bridge.ReadableMap

/**
 * Contains the S3 location info (bucket, key, region) of a single asset
 * as used in React
 */
internal class EphemeralAsset(val bucket: String, val key: String, val region: String) {
    
    companion object {
        /**
         * Constructor helper that initializes an EphemeralAsset from a
         * {@link ReadableMap} usable in React
         *
         * @param map dictionary containing EphemeralAsset values
         * @throws IllegalArgumentException if any of the values are missing
         */
        fun fromReact(map: ReadableMap): EphemeralAsset {
            // All three fields are required; a missing key or a null value aborts construction
            // with an exception carrying no message, so callers cannot tell which field was
            // absent.
            return EphemeralAsset(
                bucket = map.getString("bucket") ?: throw IllegalArgumentException(),
                key = map.getString("key") ?: throw IllegalArgumentException(),
                region = map.getString("region") ?: throw IllegalArgumentException()
            )
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EphemeralAsset) return false
        
        if (bucket != other.bucket) return false
        if (key != other.key) return false
        if (region != other.region) return false
        
        return true
    }

    /**
     * Combines the fields in bucket, key, region order with multiplier 31; the order must stay in
     * step with equals for keys used in hashed collections.
     */
    override fun hashCode(): Int {
        var result = bucket?.hashCode() ?: 0
        result = 31 * result + (key?.hashCode() ?: 0)
        result = 31 * result + (region?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EphemeralAsset(bucket=$bucket, key=$key, region=$region)"
    }
}
