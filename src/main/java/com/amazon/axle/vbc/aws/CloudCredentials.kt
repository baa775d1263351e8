/*
 * Adapts a parsed credentials-endpoint response to the AWS SDK's session-credentials interface;
 * the three key getters read straight from the nested credentials object.
 */
package com.amazon.axle.vbc.aws

import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.util.DateUtils
import java.util.Date

/**
 * Wrapper around CloudCredentialsResponse that conforms it to what the AWS SDK expects.
 */
internal class CloudCredentials(private val response: CloudCredentialsResponse) : AWSSessionCredentials {
    /**
     * Parsed once from ISO-8601 text at construction, so a bad timestamp fails when the object is
     * built rather than later.
     */
    val expiration: Date = DateUtils.parseISO8601Date(response.credentials!!.expiration)
    val keyPrefix = response.credentialProviderAlias

    override fun getSessionToken() = response.credentials!!.sessionToken
    override fun getAWSAccessKeyId() = response.credentials!!.accessKeyId
    override fun getAWSSecretKey() = response.credentials!!.secretAccessKey
}
