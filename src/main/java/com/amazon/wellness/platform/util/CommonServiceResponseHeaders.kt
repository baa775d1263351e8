/*
 * Lowercase response header names that the Headers extension properties look up.
 */
package com.amazon.wellness.platform.util

object CommonServiceResponseHeaders {
    const val REQUEST_ID = "x-amzn-requestid"
    const val X_RAY_TRACE_ID = "x-amzn-trace-id"
}
