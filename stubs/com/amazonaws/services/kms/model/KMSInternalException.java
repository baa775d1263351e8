// Stand-in for the cloud SDK's key service error KMSInternalException.
package com.amazonaws.services.kms.model;

import com.amazonaws.AmazonClientException;

public class KMSInternalException extends AmazonClientException {
    public KMSInternalException(String message) {
        super(message);
    }
}
