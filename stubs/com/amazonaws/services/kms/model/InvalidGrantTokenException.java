// Stand-in for the cloud SDK's key service error InvalidGrantTokenException.
package com.amazonaws.services.kms.model;

import com.amazonaws.AmazonClientException;

public class InvalidGrantTokenException extends AmazonClientException {
    public InvalidGrantTokenException(String message) {
        super(message);
    }
}
