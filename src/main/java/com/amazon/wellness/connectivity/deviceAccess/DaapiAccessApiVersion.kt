/*
 * Holds a file-private constant for the API version path segment.
 */
package com.amazon.wellness.connectivity.deviceAccess

private object DaapiAccessApiVersion {

    const val V2 = "v2"
}
