// Stand-in for the client metrics library's checked exception, thrown for a data point that can't be added.
package com.amazon.client.metrics.thirdparty;

public class MetricsException extends Exception {
    public MetricsException(String message) {
        super(message);
    }
}
