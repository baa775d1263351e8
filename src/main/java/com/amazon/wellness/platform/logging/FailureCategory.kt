package com.amazon.wellness.platform.logging

/**
 * Categories of failures that we break down our log upload failure counts by.
 *
 * The following categories are tracked:
 *   - [TIMEOUT]: Request timed out. Maps to [OkHttpErrorClassification.TIMEOUT].
 *   - [CONNECTION_ERROR]: Network connection error. Maps to [OkHttpErrorClassification.CONNECTION_ERROR].
 *   - [SSL_ERROR]: SSL/TLS related error. Maps to [OkHttpErrorClassification.SSL_ERROR].
 *   - [SERVER_ERROR]: Server returned an HTTP status code of 500 or above.
 *   - [CLIENT_ERROR]: Server returned an HTTP status code in the range 300-499.
 *   - [UNEXPECTED_HTTP_RESPONSE]: Server returned any other HTTP status code.
 *
 * Note: Failures classified as [OkHttpErrorClassification.OTHER] are not represented here.
 */
enum class FailureCategory(val metricName: String) {
    /**
     * The metricName strings are the names used when failure counts are reported, so renaming one
     * changes the reported metric.
     */
    TIMEOUT(metricName = "Timeout"),
    CONNECTION_ERROR(metricName = "ConnectionError"),
    SSL_ERROR(metricName = "SslError"),
    SERVER_ERROR(metricName = "ServerError"),  // 5xx and above
    /**
     * Covers 300 to 499; codes below 300 fall into UNEXPECTED_HTTP_RESPONSE.
     */
    CLIENT_ERROR(metricName = "ClientError"),  // 3xx and 4xx
    UNEXPECTED_HTTP_RESPONSE(metricName = "UnexpectedHttpResponse"); // all other codes
}
