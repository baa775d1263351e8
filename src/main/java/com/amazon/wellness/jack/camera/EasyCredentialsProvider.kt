/*
 * Wraps fixed AWS session credentials as a provider: getCredentials returns the constructor's
 * object, and refresh changes nothing.
 */
package com.amazon.wellness.jack.camera

import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.AWSSessionCredentials

class EasyCredentialsProvider(private val credentials: AWSSessionCredentials) : AWSCredentialsProvider {
    override fun getCredentials() = credentials;

    /**
     * No op.
     */
    override fun refresh() {}
}
