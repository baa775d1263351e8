// Stand-in for the client metrics library's record priority.
package com.amazon.client.metrics.common;

public enum Priority {
    HIGH
}
