package com.amazon.axle.vbc.react.data

import com.amazonaws.auth.AWSSessionCredentials
import com.facebook.react.bridge.ReadableMap

/**
 * Model for the AWS session credentials
 */
class SessionCredentials(private val accessKey: String?, private val secretKey: String?,
                         private val session: String?) : AWSSessionCredentials {
    companion object {
        /**
         * Builds a new session credentials model from a {@link ReadableMap} usable in
         * React
         *
         * @param map the dictionary representation of the model
         * @return the native model mapped from the dictionary
         * @throws IllegalArgumentException for incomplete maps
         */
        fun fromReact(map: ReadableMap): SessionCredentials {
            // Every field must be present, including the session token; maps without it are
            // rejected rather than treated as long-term credentials.
            return SessionCredentials(
                accessKey = map.getString("accessKeyId") ?: throw IllegalArgumentException(),
                secretKey = map.getString("secretAccessKey") ?: throw IllegalArgumentException(),
                session = map.getString("sessionToken") ?: throw IllegalArgumentException()
            )
        }
    }
    
    override fun getSessionToken(): String? {
        return session
    }
    
    override fun getAWSAccessKeyId(): String? {
        return accessKey
    }
    
    override fun getAWSSecretKey(): String? {
        return secretKey
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SessionCredentials) return false

        if (accessKey != other.accessKey) return false
        if (secretKey != other.secretKey) return false
        if (session != other.session) return false
        
        return true
    }

    /**
     * Hash mixes all three fields in the same order that equals compares them, which lets
     * instances serve inside S3ClientCacheKey as a map key.
     */
    override fun hashCode(): Int {
        var result = accessKey?.hashCode() ?: 0
        result = 31 * result + (secretKey?.hashCode() ?: 0)
        result = 31 * result + (session?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The rendered text includes the secret key and session token in full, so printing this
        // object or an S3ClientCacheKey exposes them.
        return "SessionCredentials(accessKey=$accessKey, secretKey=$secretKey, session=$session)"
    }
}
