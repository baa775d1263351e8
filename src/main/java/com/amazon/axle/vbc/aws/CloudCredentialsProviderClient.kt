/*
 * Requests temporary AWS credentials over HTTP and turns the JSON reply into CloudCredentials.
 * fetchCredentials sends the user's access token and the given privacy-context token as headers
 * and posts an empty body to the configured endpoint. It sorts failures by status code, then hands
 * the body to toCloudCredentialsResponse for parsing. Bucket and region are only held here and
 * returned to callers.
 */
package com.amazon.axle.vbc.aws

import android.content.Context
import com.amazon.axle.vbc.util.Utils
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.util.serviceUrl
import com.amazonaws.regions.Region
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Client for obtaining AWS credentials for cloud storage.
 *
 * @param context - Necessary for authentication.
 * @param url - The URL of the credentials endpoint.
 * @param bucket - The AWS S3 bucket that is being uploaded to.
 * @param region - The AWS region for the bucket.
 */
internal class CloudCredentialsProviderClient(
    context: Context,
    private val url: String,
    private val bucket: String?,
    private val region: Region?
) {
    private val authentication = Authentication(context)
    private val client = OkHttpClient()
    private val LOG_TAG = Utils.getVbcLogTag("CloudCredentialsProviderClient")

    fun getBucket() = bucket

    fun getRegion() = region

    /**
     * Request AWS credentials from the cloud credentials endpoint.
     *
     * @param privacyContextToken - The token of the privacy context.
     */
    @Throws(NonRetryableException::class)
    fun fetchCredentials(privacyContextToken: String): CloudCredentials {
        // Blocks the calling thread until the access token is available.
        val accessToken = runBlocking { authentication.getAccessToken() }

        // OkHttp's post needs a body; everything the endpoint reads travels in the headers, so the
        // body is empty with no media type.
        val body = RequestBody.create(null, "")

        val request = Request.Builder()
            .addHeader("Map", accessToken)
            .addHeader("kratos-token", privacyContextToken)
            .url(serviceUrl(url)).post(body)
            .build()

        // use closes the response on every exit, including the throws below.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                // Codes under 500, such as 403, are treated as permanent and raise
                // NonRetryableException, which CloudStorageAwsCredentialsProvider catches; 5xx
                // codes such as 503 raise a plain RuntimeException instead.
                if (response.code < 500) {
                    throw NonRetryableException("Received an error from the cloud credentials. Response: $response")
                }
                throw RuntimeException("Received an error from the cloud credentials. Response: $response")
            }

            // A missing or empty body makes the parser return null, which becomes the
            // RuntimeException below.
            val string = response.body?.string()

            return CloudCredentials(toCloudCredentialsResponse(string)
                ?: throw RuntimeException("Received incorrect response from the cloud credentials. Response: $response"))
        }
    }

    /**
     * returns [CloudCredentialsResponse] from the credential endpoint`s json output
     */
    @Throws(JSONException::class)
    private fun toCloudCredentialsResponse(arcusResponse: String?): CloudCredentialsResponse? {
        if (arcusResponse.isNullOrEmpty()) {
            return null
        }

        AxleLog.debug(LOG_TAG, "credential response received")

        // Malformed JSON or a missing key makes these calls throw JSONException, which passes out
        // of fetchCredentials unchanged and is not a NonRetryableException.
        val jsonObj = JSONObject(arcusResponse)
        val credentialsObj = jsonObj.getJSONObject("credentials")
        if (credentialsObj == null) {
            AxleLog.error(LOG_TAG, "Incorrect response, credentials object is missing, please check the incoming response")
            return null
        }
        val credentialProviderAlias = jsonObj.getString("credentialProviderAlias")
        val accessKeyId = credentialsObj.getString("accessKeyId")
        val secretAccessKey = credentialsObj.getString("secretAccessKey")
        val sessionToken = credentialsObj.getString("sessionToken")
        val expiration = credentialsObj.getString("expiration")

        if (credentialProviderAlias == null || accessKeyId == null || secretAccessKey == null || sessionToken == null || expiration == null) {
            AxleLog.error(LOG_TAG, "Incorrect response, please check the incoming response")
            return null
        }

        val expiringCredentials = ExpiringCredentials(
            accessKeyId,
            secretAccessKey,
            sessionToken,
            expiration)

        // The alias becomes CloudCredentials.keyPrefix.
        return CloudCredentialsResponse(expiringCredentials, credentialProviderAlias)
    }
}
