// Stand-in for the cloud SDK's key service error DisabledException.
package com.amazonaws.services.kms.model;

import com.amazonaws.AmazonClientException;

public class DisabledException extends AmazonClientException {
    public DisabledException(String message) {
        super(message);
    }
}
