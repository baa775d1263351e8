package com.amazon.wellness.platform.mediaservice

import android.content.Context
import com.amazon.wellness.platform.auth.Authentication
import com.amazon.wellness.platform.logging.AxleLog
import com.amazon.wellness.platform.util.serviceUrl
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

internal class MediaServiceRemoteFetcher(private val context: Context, private val auth: Authentication) {

    // Media service uses the same base URL for every asset, so it is prepended
    // to every mediaServiceUri to get the full HTTPS URL
    fun getHttpsUrl(mediaServiceUri: String): String {
        // mediaServiceUri should not start with a slash, or the URL will contain a double slash.
        return "$MEDIA_SERVICE_BASE_URL/$mediaServiceUri"
    }

    // This uses a HEAD request to get the size of the asset, which does
    // not actually download it.
    suspend fun getAssetSize(httpsUrl: String): Long {
        val connection = getHttpsConnectionWithAuthHeader(httpsUrl)
        try {
            makeHttpsRequest(connection, HEAD_METHOD)
            AxleLog.debug(TAG, "Content length for $httpsUrl: ${connection.contentLength}")
            // contentLength is -1 when the server sends no Content-Length header, so callers can
            // receive -1 rather than a size.
            return connection.contentLength.toLong()
        } finally {
            connection.disconnect()
        }
    }

    // Downloads the resource locally
    suspend fun downloadAsset(httpsUrl: String, absolutePath: String) {
        val connection = getHttpsConnectionWithAuthHeader(httpsUrl)
        try {
            makeHttpsRequest(connection, GET_METHOD)
            // The response body is read only after makeHttpsRequest has confirmed status 200, so
            // an error page is never written to absolutePath; an existing file there is
            // overwritten.
            connection.inputStream.let { input -> File(absolutePath).outputStream().use { input.copyTo(it) } }
            AxleLog.debug(TAG, "Downloaded $httpsUrl to path: $absolutePath")
        } finally {
            connection.disconnect()
        }
    }

    fun makeHttpsRequest(connection: HttpURLConnection, requestMethod: String) {
        connection.requestMethod = requestMethod
        connection.connect()
        // Any status other than 200 throws, including other 2xx codes and redirects not followed
        // automatically, so callers only continue after a plain OK.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            val message =
                """
                Failed to $requestMethod asset ${connection.url}.
                    Status: ${connection.responseCode}.
                    Message: ${connection.responseMessage}"
                """
                    .trimIndent()
            AxleLog.error(TAG, message)
            throw MediaServiceException.NetworkError(message)
        }
        AxleLog.debug(TAG, "" + requestMethod + " succeeded: ${connection.url}")
    }

    // Gets a connection with the auth header needed for the media service
    suspend fun getHttpsConnectionWithAuthHeader(httpsUrl: String): HttpURLConnection {
        val resource = URL(serviceUrl(httpsUrl))
        val connection = resource.openConnection() as HttpURLConnection
        // The access token is fetched again for every connection and sent as the raw header value,
        // with no scheme prefix added here.
        connection.setRequestProperty("Authorization", auth.getAccessToken())
        return connection
    }
}

private const val TAG = "MediaServiceRemoteFetcher"

private const val MEDIA_SERVICE_BASE_URL = "https://assets.content-cdn.example"

// HTTP request methods
private const val HEAD_METHOD = "HEAD"
private const val GET_METHOD = "GET"
