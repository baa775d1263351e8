/*
 * Opens a connection for a URL. When the connection is HTTPS, it installs the shared factory from
 * SslSocketFactoryHolder. Connections for other schemes are returned unchanged.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.auth.device.env.EnvironmentUtils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public final class HttpsConnectionOpener {
    public static URLConnection open(URL url) throws IOException {
        // A null URL is rejected before anything is opened.
        if (url == null) {
            throw new IllegalArgumentException("Null url is not allowed");
        }
        // openConnection does not connect yet, so the factory set below takes effect when the
        // connection is made.
        URLConnection c = url.openConnection();
        EnvironmentUtils.ce();
        if (c instanceof HttpsURLConnection) {
            ((HttpsURLConnection) c).setSSLSocketFactory(SslSocketFactoryHolder.pinnedSocketFactory);
        }
        return c;
    }
}
