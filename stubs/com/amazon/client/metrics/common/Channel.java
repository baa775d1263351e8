// Stand-in for the client metrics library's record channel; a non-anonymous record carries the customer.
package com.amazon.client.metrics.common;

public enum Channel {
    NON_ANONYMOUS
}
