/*
 * Holds a file-private constant for the JSON media type string.
 */
package com.amazon.wellness.connectivity.deviceAccess

private object DeviceAccessAPIHTTPContentType {
    const val JSON = "application/json"
}
