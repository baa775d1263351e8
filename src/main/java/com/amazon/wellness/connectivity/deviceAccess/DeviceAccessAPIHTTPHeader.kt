/*
 * Holds file-private constants naming the authorization, content-type and accept headers.
 */
package com.amazon.wellness.connectivity.deviceAccess

private object DeviceAccessAPIHTTPHeader {
    const val AUTHENTICATION_TOKEN = "Authorization"
    const val CONTENT_TYPE = "Content-Type"
    const val ACCEPTED_TYPE = "Accept"
}
