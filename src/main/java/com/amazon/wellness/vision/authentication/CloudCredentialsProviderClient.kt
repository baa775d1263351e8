/*
 * Exchanges the user's access token for cloud service credentials. fetchCredentials waits for the
 * token, posts it in a header to the credentials endpoint, and parses the JSON reply into
 * CloudCredentials. Failures are split into NonRetryableException for statuses below 500 and
 * RuntimeException otherwise. Each call runs synchronously on the calling thread.
 */
package com.amazon.wellness.vision.authentication

import android.content.Context
import com.amazon.wellness.migrationhelper.kotlinx.coroutines.runBlocking
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.util.serviceUrl
import com.amazonaws.regions.Region
import com.google.gson.Gson
import kotlin.io.use
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * A client for Cloud Credentials Provider.
 * Sends the user's access token and fetches credentials to use with cloud services
 */
class CloudCredentialsProviderClient(
    context: Context,
    private val url: String,
    val bucket: String,
    val region: Region
) {
    private val authentication = Authentication(context = context)
    private val client = OkHttpClient()
    private val mapper = Gson()

    @Throws(NonRetryableException::class)
    fun fetchCredentials(): CloudCredentials {
        // runBlocking makes this non-suspending method wait on the suspending getAccessToken call.
        val mapToken: String = runBlocking { authentication.getAccessToken() }

        // The POST carries an empty body with no media type; the token travels only in the Map
        // header.
        val body = RequestBody.create(null, "")
        val request = Request.Builder()
            .addHeader("Map", mapToken)
            .url(serviceUrl(url))
            .post(body)
            .build()

        // execute runs the call synchronously on the current thread, and network failures surface
        // from it as IOException.
        val response = client.newCall(request).execute()
        // use closes the response, and its body, on every exit path, including the throws below.
        response.use {
            // Client errors (below 500) are not retried; server errors may be
            if (!response.isSuccessful) {
                // For example, a 401 gives NonRetryableException, while a 503 gives
                // RuntimeException.
                if (response.code < 500) {
                    throw NonRetryableException("Received an error from the cloud credentials. Response: $response")
                } else {
                    throw RuntimeException("Received an error from the cloud credentials. Response: $response")
                }
            }
            val responseBody = response.body
            // Gson fills CloudCredentialsResponse by matching JSON field names to its properties.
            val fetchCredentialsResponse =
                mapper.fromJson(
                    responseBody?.string(),
                    CloudCredentialsResponse::class.java
                )
            return CloudCredentials(fetchCredentialsResponse)
        }
    }
}
