/*
 * Adapts a CloudCredentialsResponse to the AWS SDK's AWSSessionCredentials interface. Each getter
 * reads the key id, secret key or session token straight from the wrapped response.
 */
package com.amazon.wellness.vision.authentication

import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.util.DateUtils
import java.util.Date

/**
 * Session credentials built from a cloud credentials response.
 */
class CloudCredentials(private val response: CloudCredentialsResponse) :
    AWSSessionCredentials {
    /**
     * The timestamp is parsed once, at construction, as ISO 8601. A malformed string makes the
     * constructor throw.
     */
    val expiration: Date = DateUtils.parseISO8601Date(response.credentials.expiration)
    val keyPrefix: String = response.credentialProviderAlias

    override fun getSessionToken(): String? {
        return response.credentials.sessionToken
    }

    override fun getAWSAccessKeyId(): String? {
        return response.credentials.accessKeyId
    }

    override fun getAWSSecretKey(): String? {
        return response.credentials.secretAccessKey
    }
}
