// Stand-in for the client metrics library's OAuth hook: supplies the access token that uploads carry.
package com.amazon.client.metrics.thirdparty.transport;

public interface OAuthHelper {
    String getAccessToken() throws Exception;
}
