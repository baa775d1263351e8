/*
 * File-private object holding the owner constant "~caller", so no other file can use it.
 */
package com.amazon.wellness.connectivity.deviceAccess

private object Owner {
    const val OWNER = "~caller"
}
