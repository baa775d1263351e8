// Stand-in for the cloud SDK's key service error KeyUnavailableException.
package com.amazonaws.services.kms.model;

import com.amazonaws.AmazonClientException;

public class KeyUnavailableException extends AmazonClientException {
    public KeyUnavailableException(String message) {
        super(message);
    }
}
