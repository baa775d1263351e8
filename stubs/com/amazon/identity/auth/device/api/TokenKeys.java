// Stand-in for the sign-in library's token keys: a token is named "<package>/<token type>".
package com.amazon.identity.auth.device.api;

public final class TokenKeys {
    private TokenKeys() {
    }

    public static String getAccessTokenKeyForPackage(String packageName) {
        return packageName + "/com.amazon.dcp.sso.token.oauth.amazon.access_token";
    }

    public static String getAtzTokenKeyForPackage(String packageName) {
        return packageName + "/com.amazon.dcp.sso.token.oauth.atz.access_token";
    }
}
