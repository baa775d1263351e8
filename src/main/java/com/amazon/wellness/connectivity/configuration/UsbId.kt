/*
 * Pairs a USB vendor ID and a product ID, compared by value.
 */
package com.amazon.wellness.connectivity.configuration

data class UsbId(
    val vendorId: Short,
    val productId: Short
)
