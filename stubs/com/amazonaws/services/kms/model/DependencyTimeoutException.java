// Stand-in for the cloud SDK's key service error DependencyTimeoutException.
package com.amazonaws.services.kms.model;

import com.amazonaws.AmazonClientException;

public class DependencyTimeoutException extends AmazonClientException {
    public DependencyTimeoutException(String message) {
        super(message);
    }
}
