// Stand-in for the Minerva client's OAuth hook: supplies the access token that uploads carry.
package com.amazon.minerva.client.thirdparty.transport;

public interface OAuthProvider {
    String getAccessToken() throws Exception;
}
