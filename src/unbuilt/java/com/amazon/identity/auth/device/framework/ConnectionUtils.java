/*
 * Offers three ways to get a connection: wrap one through an authentication method, open one with
 * retries, or open a plain HTTPS one. Each then runs AuthRequestHandler.prepareConnection on the
 * result before returning it.
 */
package com.amazon.identity.auth.device.framework;

import android.content.Context;

import com.amazon.identity.auth.device.HttpsConnectionOpener;
import com.amazon.identity.auth.device.api.AuthenticatedURLConnection;
import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.kcpsdk.auth.AuthRequestHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class ConnectionUtils {
    /**
     * The caller's connection goes through AuthenticatedURLConnection first, and the connection
     * that call returns is the one prepared and returned.
     */
    public static HttpURLConnection openConnection(final HttpURLConnection connection, final AuthenticationMethod authenticationMethod) throws IOException {
        HttpURLConnection httpsURLConnection = AuthenticatedURLConnection.openConnection(connection, authenticationMethod);
        AuthRequestHandler.prepareConnection(httpsURLConnection);
        return httpsURLConnection;
    }

    /**
     * Retries, governed by the retry logic and config, all happen inside the opener;
     * prepareConnection runs once, only on the connection it finally returns.
     */
    public static HttpURLConnection openConnectionWithRetry(final URL uRL, final RetryLogic retryLogic, final ConnectionConfig connectionConfig, final Context context) throws IOException {
        HttpURLConnection httpsURLConnection = RetryingConnectionOpener.openWithRetry(uRL, retryLogic, connectionConfig, context);
        AuthRequestHandler.prepareConnection(httpsURLConnection);
        return httpsURLConnection;
    }

    /**
     * Returns a plain URLConnection type, unlike the other two, so callers must cast to use
     * HTTP-specific methods.
     */
    public static URLConnection openConnection(final URL uRL) throws IOException {
        URLConnection httpsURLConnection = HttpsConnectionOpener.open(uRL);
        AuthRequestHandler.prepareConnection(httpsURLConnection);
        return httpsURLConnection;
    }
}
