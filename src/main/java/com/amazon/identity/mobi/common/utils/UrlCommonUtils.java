package com.amazon.identity.mobi.common.utils;

import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public final class UrlCommonUtils {
    private static final Pattern AMAZON_HOST_PATTERN = Pattern
            .compile("(^|\\.)amazon\\.(ae|ca|cn|com|de|eg|es|eu|fr|in|it|nl|pl|sa|se|sg|co\\.(jp|uk)|com\\.(au|br|mx|sg|tr|co))$");
    private static final Pattern PRIME_VIDEO_HOST_PATTERN = Pattern
            .compile("(^|\\.)primevideo\\.com$");
    private static final Pattern SOUQ_HOST_PATTERN = Pattern
            .compile("(^|\\.)souq\\.com$");

    /**
     * Utility to construct a URL object from a string.
     *
     * @param urlString The string representation of the URL.
     * @return URL instance constructed from the given string. Null on failure.
     */
    public static URL createUrl(final String urlString) {
        // A null or empty string returns null without being logged.
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        try {
            return new URL(urlString);
        } catch (final MalformedURLException e) {
            Log.e("UrlCommonUtils", "Failed to construct URL object.", e);
            return null;
        }
    }

    /**
     * Checks if the host name is Amazon valid.
     * @param urlString The string representation of the URL.
     * @return True if the host is amazon owned domain
     */
    public static boolean isAmazonOwnedDomain(final String urlString) {
        String host;
        try {
            // A malformed URL counts as not owned. A null string also reaches here, and the URL
            // constructor rejects it as malformed.
            host = new URL(urlString).getHost();
        } catch (MalformedURLException e) {
            return false;
        }
        // Each pattern is anchored at the end, so find() checks the host's suffix and not an
        // arbitrary substring.
        boolean isValid = host != null && (
                AMAZON_HOST_PATTERN.matcher(host).find()
                        || PRIME_VIDEO_HOST_PATTERN.matcher(host).find()
                        || SOUQ_HOST_PATTERN.matcher(host).find());
        return isValid;
    }
}
