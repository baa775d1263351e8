/*
 * Pairs a looked-up value with the GetDisplayNameResults outcome that produced it.
 */
package com.amazon.wellness.connectivity.phoneCalls

internal data class ContactInfoAnnotated<out T>(val value: T, val metric: GetDisplayNameResults)
