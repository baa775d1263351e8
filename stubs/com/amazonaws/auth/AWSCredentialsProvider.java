// Stand-in for the cloud SDK's credentials provider: hands out (and renews) credentials for each request.
package com.amazonaws.auth;

public interface AWSCredentialsProvider {
    AWSCredentials getCredentials();

    void refresh();
}
