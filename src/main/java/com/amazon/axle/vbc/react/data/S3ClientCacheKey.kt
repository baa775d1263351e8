package com.amazon.axle.vbc.react.data

/**
 * Represents the cache key for an S3 client, made of region and session credentials.
 *
 * @param region the AWS region
 * @param credentials the session credentials
 */
class S3ClientCacheKey(private val region: String?, private val credentials: SessionCredentials?) {
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is S3ClientCacheKey) return false

        if (region != other.region) return false
        // Credential equality compares access key, secret and session token, so a refreshed token
        // yields a distinct key and a separate cached client.
        if (credentials != other.credentials) return false

        return true
    }

    override fun hashCode(): Int {
        var result = region?.hashCode() ?: 0
        result = 31 * result + (credentials?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "S3ClientCacheKey(region=$region, credentials=$credentials)"
    }
}
