/*
 * Holds temporary AWS session credentials read from a React Native bridge map and exposes them
 * through the AWS SDK AWSSessionCredentials interface, so an instance can be passed wherever the
 * SDK expects credentials.
 */
package com.amazon.wellness.jack.react.data

import com.amazon.wellness.jack.react.ReactMapDeserializable
import com.amazonaws.auth.AWSSessionCredentials
import com.facebook.react.bridge.ReadableMap

data class SessionCredentials(
    val accessKey: String,
    val secretKey: String,
    val session: String
): AWSSessionCredentials {
    companion object : ReactMapDeserializable<SessionCredentials> {
        override fun fromReact(map: ReadableMap): SessionCredentials {
            // Keys are read in this order, so when several are missing the exception reports only
            // the first.
            val accessKey = map.getString("accessKeyId") ?: throw IllegalArgumentException("accessKey")
            val secretKey = map.getString("secretAccessKey") ?: throw IllegalArgumentException("secretKey")
            val session = map.getString("sessionToken") ?: throw IllegalArgumentException("session")
            return SessionCredentials(accessKey, secretKey, session)
        }
    }

    override fun getSessionToken(): String = session
    override fun getAWSAccessKeyId(): String = accessKey
    override fun getAWSSecretKey(): String = secretKey
}
