package com.amazon.wellness.ffs

/**
 * The devices that the FFS flow sets up, by the product id that they advertise.
 */
enum class HealthtechDevices(val productId: String) {
    /**
     * Same device type as the connectivity layer's Vienna device.
     */
    VIENNA("A23GSG4SHR37B6")
}
