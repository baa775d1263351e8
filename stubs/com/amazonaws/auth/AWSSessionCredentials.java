// Stand-in for the cloud SDK's temporary credentials: an access key pair with a session token.
package com.amazonaws.auth;

public interface AWSSessionCredentials extends AWSCredentials {
    String getSessionToken();
}
