/*
 * Declares the release version and device model strings that an implementation must supply.
 */
package com.amazon.wellness.platform.logging

interface BuildConstants {
    val releaseVersion: String
    val model: String
}
