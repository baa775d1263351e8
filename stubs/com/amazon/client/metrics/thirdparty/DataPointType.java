// Stand-in for the client metrics library's data point types: counter, timer and string (discrete value).
package com.amazon.client.metrics.thirdparty;

public enum DataPointType {
    CT,
    TI,
    DV
}
