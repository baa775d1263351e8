// Stand-in for the cloud SDK's key service error InvalidKeyUsageException.
package com.amazonaws.services.kms.model;

import com.amazonaws.AmazonClientException;

public class InvalidKeyUsageException extends AmazonClientException {
    public InvalidKeyUsageException(String message) {
        super(message);
    }
}
