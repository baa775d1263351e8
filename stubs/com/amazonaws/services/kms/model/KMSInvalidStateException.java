// Stand-in for the cloud SDK's key service error KMSInvalidStateException.
package com.amazonaws.services.kms.model;

import com.amazonaws.AmazonClientException;

public class KMSInvalidStateException extends AmazonClientException {
    public KMSInvalidStateException(String message) {
        super(message);
    }
}
